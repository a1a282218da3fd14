/*
 * Awards and removes points for PvP deaths, grants a random login bonus at most once per day, and
 * keeps each player's tab-list name in step with their tier. Both handlers fetch the shared
 * PlayerRecord through getOrCreate and change it on the event thread. They then hand save() to an
 * async task. Messages, sounds, titles and console commands go through SchedulerHelper, so under
 * Folia they run on the thread that owns the player or on the global region.
 */
package vn.daldemex.tierpvp;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Bộ lắng nghe sự kiện xử lý logic chính cho giết chóc PVP và điểm.
 *
 * <p>
 * Xử lý tính toán điểm khi giết và chết, bao gồm giới hạn hàng ngày,
 * bonus đăng nhập hàng ngày và tương thích Folia.
 * </p>
 */
public final class PvpListener implements Listener {

    private final TierPvP plugin;
    /**
     * Used only to pick the daily bonus amount.
     */
    private final Random random = new Random();

    public PvpListener(TierPvP plugin) {
        this.plugin = plugin;
    }

    // ── Xử lý điểm danh hàng ngày ───────────────────────────────────────────────────────

    @EventHandler
    public final void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Cập nhật hiển thị danh sách người chơi
        updateListName(player);

        // The bonus is off when the key is missing, because the fallback is false.
        if (!plugin.getConfig().getBoolean("daily-bonus.enabled", false))
            return;

        PlayerDataStore.PlayerRecord record = plugin.getDataStore().getOrCreate(
                player.getUniqueId(), player.getName());

        // LocalDate.toString gives ISO yyyy-MM-dd in the server's default zone, so at most one
        // bonus is paid per calendar day. A new record starts with an empty date, so its first
        // join always qualifies.
        String today = LocalDate.now().toString();
        if (today.equals(record.getLastBonusDate()))
            return;

        // Trao bonus đăng nhập ngẫu nhiên
        int minPoints = plugin.getConfig().getInt("daily-bonus.min-points", 5);
        int maxPoints = plugin.getConfig().getInt("daily-bonus.max-points", 10);
        // The range is inclusive. With min 5 and max 10, nextInt(6) yields 0..5, so the bonus is
        // 5..10. max-points must be at least min-points, since nextInt needs a positive bound.
        int bonus = minPoints + random.nextInt(maxPoints - minPoints + 1);

        record.setPoints(record.getPoints() + bonus);
        record.setLastBonusDate(today);
        // The bonus can reach a higher tier, so the list name is set again.
        updateListName(player);

        // The record has already been changed in memory, so the async save writes the new total.
        SchedulerHelper.runAsync(plugin, () -> plugin.getDataStore().save());

        // The chat message and sound run on the player's owning thread, which matters under Folia.
        SchedulerHelper.runOnEntity(plugin, player, () -> {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    plugin.getConfig().getString("messages.daily-bonus-received",
                            "&a&lDAILY BONUS &8» &7Bạn đã nhận &a+<points> điểm &7từ bonus đăng nhập hôm nay!")
                            .replace("<points>", String.valueOf(bonus))));
            playSoundSafely(player, "ENTITY_PLAYER_LEVELUP", 1.0f, 1.5f);
        });

        // Thông báo Discord
        if (plugin.getDiscordNotifier() != null) {
            plugin.getDiscordNotifier().sendLoginBonusNotification(
                    player.getName(), bonus);
        }

        plugin.logDebug(player.getName() + " received daily login bonus: +" + bonus + " points");
    }

    // ── Xử lý khi người chơi chết ─────────────────────────────────────────────────────

    @EventHandler
    public final void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();

        // Neither key has a default here, so a missing key reads as 0 unless the plugin's config
        // defaults supply one.
        int pointsPerDeath = plugin.getConfig().getInt("settings.fixed-points.per-death");
        int pointsPerKill = plugin.getConfig().getInt("settings.fixed-points.per-kill");

        PlayerDataStore.PlayerRecord victimData = plugin.getDataStore().getOrCreate(
                victim.getUniqueId(), victim.getName());

        victimData.incrementDeaths();
        // The total is clamped at zero: with 3 points and a per-death cost of 5, max(0, -2) stores
        // 0. The victim pays even when no player made the kill.
        victimData.setPoints(Math.max(0, victimData.getPoints() - pointsPerDeath));
        updateListName(victim);

        playSoundSafely(victim, "ENTITY_VILLAGER_DEATH", 1.0f, 1.0f);

        // getKiller is null for deaths not caused by a player, so only the victim penalty above
        // applies.
        if (killer != null) {
            PlayerDataStore.PlayerRecord killerData = plugin.getDataStore().getOrCreate(
                    killer.getUniqueId(), killer.getName());

            boolean isEarningPoints = true;
            boolean limitReached = false;

            // Kiểm tra giới hạn hàng ngày

            if (plugin.getConfig().getBoolean("settings.daily-limit.enabled")) {
                // On the first capped kill of a new day, the counter is reset and the date is
                // moved forward before the limit is checked.
                String today = LocalDate.now().toString();
                if (!today.equals(killerData.getLastKillDate())) {
                    killerData.setDailyKills(0);
                    killerData.setLastKillDate(today);
                }

                int maxKills = plugin.getConfig().getInt("settings.daily-limit.max-kills");
                int currentDailyKills = killerData.getDailyKills();

                // Example with max 10: kills 1 to 10 earn points and raise dailyKills to 10. The
                // 11th kill sees 10 == max, sends the notice once and sets the counter to 11.
                // Later kills see 11 >= 10, so they earn nothing and stay silent.
                if (currentDailyKills >= maxKills) {
                    isEarningPoints = false;
                    limitReached = true;

                    // Chỉ thông báo một lần khi vừa chạm giới hạn

                    if (currentDailyKills == maxKills) {
                        killer.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                plugin.getConfig().getString("messages.limit-reached").replace("<max>",
                                        String.valueOf(maxKills))));

                        playSoundSafely(killer, "BLOCK_NOTE_BLOCK_BASS", 1.0f, 0.5f);

                        // Moving the counter past max marks the notice as sent, so the equality
                        // test above fails from then on.
                        killerData.setDailyKills(maxKills + 1);
                    }
                }
            }

            // When the limit is disabled, every kill earns points. The kills stat only counts
            // kills that earned points.
            if (isEarningPoints) {
                killerData.incrementKills();
                killerData.setDailyKills(killerData.getDailyKills() + 1);
                killerData.setPoints(killerData.getPoints() + pointsPerKill);

                updateListName(killer);
                playSoundSafely(killer, "ENTITY_EXPERIENCE_ORB_PICKUP", 1.0f, 1.0f);
            }

            // A capped kill is broadcast as +0, but the victim still shows the full deduction.
            int finalKillerGain = isEarningPoints ? pointsPerKill : 0;

            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                    "&c" + killer.getName() + " &7(&a+" + finalKillerGain + "&7) &egiết &b" + victim.getName() +
                            " &7(&c-" + pointsPerDeath + "&7)"));

            if (plugin.getDiscordNotifier() != null && plugin.getDiscordNotifier().isEnabled()) {
                plugin.getDiscordNotifier().sendKillNotification(
                        killer.getName(), victim.getName(), finalKillerGain, pointsPerDeath, limitReached);
            }

            // Xử lý nâng cấp Tier
            RankManager.RankTier tier = plugin.getRankManager().getTierForPoints(killerData.getPoints());

            // The key is recorded before any task is scheduled. A second death event that arrives
            // before those tasks run cannot reward the same tier twice.
            if (tier != null && !killerData.hasRewardedTier(tier.key)) {
                killerData.addRewardedTier(tier.key);
                // The total is captured now, so the Discord message shows the points at the moment
                // of rank-up.
                int newPoints = killerData.getPoints();

                // Console commands and the server broadcast run on the global region. The
                // placeholder <player> becomes the killer's name.
                SchedulerHelper.runGlobal(plugin, () -> {
                    if (tier.commands != null) {
                        for (String cmd : tier.commands) {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                    cmd.replace("<player>", killer.getName()));
                        }
                    }
                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                            plugin.getConfig().getString("messages.tier-up")
                                    .replace("<player>", killer.getName())
                                    .replace("<tier>", tier.displayName)));
                });

                // Timings are in ticks: fade in 10, stay 70, fade out 20. Without a tier sound,
                // the level-up sound is played instead.
                SchedulerHelper.runOnEntity(plugin, killer, () -> {
                    if (!tier.title.isEmpty()) {
                        killer.sendTitle(tier.title, tier.subtitle, 10, 70, 20);
                    }
                    if (tier.sound != null && !tier.sound.isEmpty()) {
                        playSoundSafely(killer, tier.sound, 1.0f, 1.0f);
                    } else {
                        playSoundSafely(killer, "ENTITY_PLAYER_LEVELUP", 1.0f, 1.0f);
                    }
                });

                if (plugin.getDiscordNotifier() != null && plugin.getDiscordNotifier().isEnabled()) {
                    // The & codes are translated first, so stripColor can then remove every colour
                    // code before the name is sent to Discord.
                    String tierDisplayName = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', tier.displayName));
                    plugin.getDiscordNotifier().sendRankUpNotification(
                            killer.getName(), tierDisplayName, newPoints);
                }
            }

            // Lưu dữ liệu bất đồng bộ
            SchedulerHelper.runAsync(plugin, () -> plugin.getDataStore().save());
        }
    }

    /**
     * Phát âm thanh an toàn, bỏ qua lỗi nếu tên âm thanh không hợp lệ.
     *
     * @param player Người chơi
     * @param soundName Tên âm thanh
     * @param volume Âm lượng
     * @param pitch Cao độ
     */
    private static void playSoundSafely(Player player, String soundName, float volume, float pitch) {
        // Sound.valueOf throws for an unknown name. Any exception is swallowed, so a bad sound
        // name in the config never interrupts the caller.
        try {
            player.playSound(player.getLocation(),
                    Sound.valueOf(soundName.toUpperCase()),
                    volume, pitch);
        } catch (Exception ignored) {
        }
    }

    // ── Cập nhật tên trong danh sách người chơi ────────────────────────────────────────────────────

    private void updateListName(Player player) {
        // The call creates a record if none exists, so a join or death always has data to read.
        PlayerDataStore.PlayerRecord data = plugin.getDataStore().getOrCreate(player.getUniqueId(), player.getName());
        RankManager.RankTier rank = plugin.getRankManager().getTierForPoints(data.getPoints());

        // Only these ten tier keys get a suffix in the tab list; any other tier shows the bare
        // name.
        List<String> tierKeys = Arrays.asList("lt5", "lt4", "lt3", "lt2", "lt1", "ht5", "ht4", "ht3", "ht2", "ht1");

        // The key is lowercased before the lookup, so a tier key written as HT1 still matches.
        if (rank != null && tierKeys.contains(rank.key.toLowerCase())) {
            player.setPlayerListName(player.getName() + ChatColor.translateAlternateColorCodes('&', " " + rank.displayName));
        } else {
            player.setPlayerListName(player.getName());
        }
    }
}
