/*
 * Exposes a player's stored points and rank progress to PlaceholderAPI under the tierpvp
 * identifier, reading records from the plugin's data store and tiers from its rank manager.
 */
package vn.daldemex.tierpvp;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class TierExpansion extends PlaceholderExpansion {
    private final TierPvP plugin;

    public TierExpansion(TierPvP plugin) { this.plugin = plugin; }

    @Override public @NotNull String getIdentifier() { return "tierpvp"; }
    @Override public @NotNull String getAuthor() { return "ExampleAuthor"; }
    @Override public @NotNull String getVersion() { return "3.0"; }
    /**
     * Keeps this expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override public boolean persist() { return true; }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (player == null) return "";
        PlayerDataStore.PlayerRecord rec = plugin.getDataStore()
                .getOrCreate(player.getUniqueId(), player.getName());
        if (params.equalsIgnoreCase("points")) return String.valueOf(rec.getPoints());
        if (params.equalsIgnoreCase("rank")) {
            RankManager.RankTier t = plugin.getRankManager().getTierForPoints(rec.getPoints());
            return t != null ? t.name : "";
        }
        if (params.equalsIgnoreCase("next")) {
            RankManager.RankTier next = plugin.getRankManager().getNextTier(rec.getPoints());
            if (next == null) return "MAX";
            // The remaining points are clamped at zero. For example, a next tier at 1000 with 850
            // points yields 150; MAX means no higher tier exists.
            return String.valueOf(Math.max(0, next.minPoints - rec.getPoints()));
        }
        if (params.equalsIgnoreCase("next_tier_min")) {
            RankManager.RankTier next = plugin.getRankManager().getNextTier(rec.getPoints());
            return next != null ? String.valueOf(next.minPoints) : "MAX";
        }
        // Unknown params return null, which PlaceholderAPI treats as an unhandled placeholder.
        return null;
    }
}
