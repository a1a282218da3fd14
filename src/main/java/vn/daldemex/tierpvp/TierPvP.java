/*
 * Plugin entry point that builds the rank, data, GUI and Discord managers, registers listeners,
 * the optional placeholder expansion and the tier command, and starts a repeating save task. The
 * managers are created once in onEnable and handed out through getters, with the static instance
 * set first; onDisable saves the data store one last time. onCommand handles the tier subcommands
 * in a fixed order: help with no arguments, then top for any sender, then a permission gate before
 * the admin-only reload, save, setpoints and reset. Each admin change edits in-memory records and
 * schedules a save. onTabComplete mirrors the same permission split when it suggests arguments.
 */
package vn.daldemex.tierpvp;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.StringUtil;

/**
 * TierPvP — Main Plugin Class
 */
public class TierPvP extends JavaPlugin implements CommandExecutor, TabCompleter {

    /**
     * Null until onEnable runs.
     */
    private static TierPvP instance;

    private RankManager     rankManager;
    private PlayerDataStore dataStore;
    private GuiConfig       guiManager;
    private DiscordNotifier discordNotifier;

    // =========================================================================
    // Lifecycle
    // =========================================================================

    @Override
    public void onEnable() {
        // Set before anything else, so getInstance already works for every object constructed
        // below.
        instance = this;
        // Writes the bundled config only when none exists yet, and runs before the managers read
        // their settings from it.
        saveDefaultConfig();

        if (SchedulerHelper.isFolia()) {
            getLogger().info("Folia detected! Multi-threading enabled.");
        }

        // Khởi tạo Managers
        rankManager      = new RankManager(this);
        // All managers exist before the listeners and the command are registered, so the getters
        // return non-null once events or commands arrive; DiscordNotifier's constructor also reads
        // the config at this point.
        dataStore        = new PlayerDataStore(this);
        guiManager       = new GuiConfig(this);
        discordNotifier  = new DiscordNotifier(this);

        // Đăng ký Listeners
        getServer().getPluginManager().registerEvents(
                new PvpListener(this), this);
        // LeaderboardMenu.MenuListener is built without the plugin reference, unlike PvpListener.
        getServer().getPluginManager().registerEvents(
                new LeaderboardMenu.MenuListener(), this);

        // PlaceholderAPI
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // TierExpansion extends a PlaceholderAPI type, so it is constructed only when that
            // plugin is loaded.
            new TierExpansion(this).register();
        }

        // Commands
        getCommand("tier").setExecutor(this);
        getCommand("tier").setTabCompleter(this);

        // Auto-save mỗi 5 giây (100 tick)
        SchedulerHelper.runAsyncRepeating(this, () -> dataStore.save(), 100L, 100L);

        // Startup debug
        if (discordNotifier.isEnabled()) {
            getLogger().info("Discord webhook notifications: ENABLED");
        } else {
            getLogger().info("Discord webhook notifications: DISABLED");
        }
    }

    @Override
    public void onDisable() {
        // The null check covers an onEnable that failed before the data store was created; this
        // final save runs synchronously during shutdown.
        if (dataStore != null) dataStore.save();
    }

    // =========================================================================
    // Debug Logging
    // =========================================================================

    public final void logDebug(String message) {
        // Read on every call, so a reload takes effect at once; a missing key reads as false.
        if (getConfig().getBoolean("settings.debug-mode")) {
            getLogger().info("[DEBUG] " + message);
        }
    }

    // =========================================================================
    // Command Handling
    // =========================================================================

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                             String label, String[] args) {

        // Admin lines in the help are shown only to senders holding tierpvp.admin.
        if (args.length == 0) {
            sender.sendMessage(ChatColor.YELLOW + "=== TierPvP Commands ===");
            sender.sendMessage(ChatColor.AQUA + "/tier top "
                    + ChatColor.WHITE + "- Xem b\u1ea3ng x\u1ebfp h\u1ea1ng");
            if (sender.hasPermission("tierpvp.admin")) {
                sender.sendMessage(ChatColor.RED + "/tier reload "
                        + ChatColor.WHITE + "- T\u1ea3i l\u1ea1i config");
                sender.sendMessage(ChatColor.RED + "/tier save "
                        + ChatColor.WHITE + "- L\u01b0u d\u1eef li\u1ec7u ngay l\u1eadp t\u1ee9c");
                sender.sendMessage(ChatColor.RED + "/tier setpoints <player> <amount> "
                        + ChatColor.WHITE + "- Ch\u1ec9nh \u0111i\u1ec3m (ch\u1ec9 ng\u01b0\u1eddi \u0111ang online)");
                sender.sendMessage(ChatColor.RED + "/tier reset <player|all> "
                        + ChatColor.WHITE + "- Reset \u0111i\u1ec3m v\u1ec1 0");
            }
            return true;
        }

        // /tier top — ai cũng dùng được
        if (args[0].equalsIgnoreCase("top")) {
            // Checked before the permission gate, so any player may open the leaderboard, while
            // the console only gets a message.
            if (sender instanceof Player) {
                new LeaderboardMenu(this).open((Player) sender);
            } else {
                sender.sendMessage("Ch\u1ec9 d\u00e0nh cho ng\u01b0\u1eddi ch\u01a1i.");
            }
            return true;
        }

        // Phần còn lại yêu cầu quyền admin
        if (!sender.hasPermission("tierpvp.admin")) {
            sender.sendMessage(ChatColor.RED + "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n.");
            return true;
        }

        // /tier reload
        if (args[0].equalsIgnoreCase("reload")) {
            // The config is reloaded first so that the managers re-read fresh values; the player
            // data store is not reloaded.
            reloadConfig();
            rankManager.reload();
            guiManager.reload();
            discordNotifier.reload();
            sender.sendMessage(ChatColor.GREEN + "Config & GUI reloaded!");
            logDebug("Config reloaded by " + sender.getName());
            return true;
        }

        // /tier save
        if (args[0].equalsIgnoreCase("save")) {
            dataStore.save();
            sender.sendMessage(ChatColor.GREEN + "Data saved!");
            logDebug("Data saved manually by " + sender.getName());
            return true;
        }

        // /tier setpoints <player> <amount>
        // Chỉ hoạt động với người chơi online
        if (args[0].equalsIgnoreCase("setpoints")) {
            // At least a name and an amount are needed; any further arguments are ignored.
            if (args.length < 3) {
                sender.sendMessage(ChatColor.RED + "Usage: /tier setpoints <player> <amount>");
                return true;
            }
            String targetName = args[1];
            int amount;
            try {
                // Any int is accepted, including a negative one; for example, -50 sets the record
                // to -50.
                amount = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + "S\u1ed1 \u0111i\u1ec3m kh\u00f4ng h\u1ee3p l\u1ec7.");
                return true;
            }

            // Chỉ lấy người chơi đang online
            Player onlineTarget = Bukkit.getPlayer(targetName);
            if (onlineTarget == null) {
                sender.sendMessage(ChatColor.RED + "Ng\u01b0\u1eddi ch\u01a1i \""
                        + ChatColor.YELLOW + targetName + ChatColor.RED
                        + "\" kh\u00f4ng online ho\u1eb7c kh\u00f4ng t\u1ed3n t\u1ea1i.");
                sender.sendMessage(ChatColor.GRAY
                        + "\u203b L\u1ec7nh setpoints ch\u1ec9 ho\u1ea1t \u0111\u1ed9ng v\u1edbi ng\u01b0\u1eddi ch\u01a1i \u0111ang online.");
                return true;
            }

            // getOrCreate uses the online player's UUID, so a player with no record gets one here.
            PlayerDataStore.PlayerRecord rec =
                    dataStore.getOrCreate(onlineTarget.getUniqueId(), onlineTarget.getName());
            // Captured before the change, for both confirmation messages.
            int old = rec.getPoints();
            rec.setPoints(amount);
            // The save is only scheduled; the messages below go out without waiting for it.
            SchedulerHelper.runAsync(this, () -> dataStore.save());

            sender.sendMessage(ChatColor.GREEN + "\u2714 \u0110\u00e3 set \u0111i\u1ec3m c\u1ee7a "
                    + ChatColor.YELLOW + onlineTarget.getName()
                    + ChatColor.GRAY + " (" + old + " \u2192 "
                    + ChatColor.GREEN + amount + ChatColor.GRAY + ")");
            onlineTarget.sendMessage(ChatColor.GOLD + "[TierPvP] "
                    + ChatColor.WHITE + "\u0110i\u1ec3m c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u01b0\u1ee3c c\u1eadp nh\u1eadt: "
                    + ChatColor.GRAY + old + ChatColor.WHITE + " \u2192 "
                    + ChatColor.GREEN + amount);

            logDebug("Admin " + sender.getName() + " changed "
                    + onlineTarget.getName() + " points: " + old + " -> " + amount);
            return true;
        }

        // /tier reset <player|all>
        // Hỗ trợ cả người chơi offline
        if (args[0].equalsIgnoreCase("reset")) {
            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /tier reset <player|all>");
                return true;
            }

            // all is matched before any name lookup, so a player whose name is all cannot be reset
            // by name.
            if (args[1].equalsIgnoreCase("all")) {
                // Reset điểm tất cả người chơi
                int count = dataStore.resetPoints();
                SchedulerHelper.runAsync(this, () -> dataStore.save());

                sender.sendMessage(ChatColor.GREEN + "\u2714 \u0110\u00e3 reset \u0111i\u1ec3m c\u1ee7a "
                        + ChatColor.YELLOW + count + ChatColor.GREEN
                        + " ng\u01b0\u1eddi ch\u01a1i v\u1ec1 \u00a7e0\u00a7a.");
                logDebug("Admin " + sender.getName()
                        + " reset ALL player points (" + count + " players).");
                return true;
            }

            // Thử tìm người chơi online trước
            String targetName = args[1];
            // An online match is tried first and resolved through its UUID; only if none is found
            // does the lookup fall back to stored names.
            Player onlineTarget = Bukkit.getPlayer(targetName);
            if (onlineTarget != null) {
                PlayerDataStore.PlayerRecord rec =
                        dataStore.getOrCreate(onlineTarget.getUniqueId(), onlineTarget.getName());
                int old = rec.getPoints();
                rec.setPoints(0);
                SchedulerHelper.runAsync(this, () -> dataStore.save());

                sender.sendMessage(ChatColor.GREEN + "\u2714 \u0110\u00e3 reset \u0111i\u1ec3m c\u1ee7a "
                        + ChatColor.YELLOW + onlineTarget.getName()
                        + ChatColor.GRAY + " (" + old + " \u2192 \u00a7e0\u00a77).");
                onlineTarget.sendMessage(ChatColor.GOLD + "[TierPvP] "
                        + ChatColor.WHITE + "\u0110i\u1ec3m c\u1ee7a b\u1ea1n \u0111\u00e3 b\u1ecb reset v\u1ec1 "
                        + ChatColor.GREEN + "0" + ChatColor.WHITE + ".");
                logDebug("Admin " + sender.getName() + " reset "
                        + onlineTarget.getName() + " points: " + old + " -> 0");
                return true;
            }

            // Tìm người offline trong dataStore theo tên
            PlayerDataStore.PlayerRecord offlineRec = dataStore.findByName(targetName);
            if (offlineRec == null) {
                sender.sendMessage(ChatColor.RED
                        + "Kh\u00f4ng t\u00ecm th\u1ea5y ng\u01b0\u1eddi ch\u01a1i \""
                        + ChatColor.YELLOW + targetName + ChatColor.RED
                        + "\" trong d\u1eef li\u1ec7u.");
                return true;
            }

            int old = offlineRec.getPoints();
            offlineRec.setPoints(0);
            SchedulerHelper.runAsync(this, () -> dataStore.save());

            sender.sendMessage(ChatColor.GREEN + "\u2714 \u0110\u00e3 reset \u0111i\u1ec3m c\u1ee7a "
                    + ChatColor.YELLOW + offlineRec.getName()
                    + ChatColor.GRAY + " (" + old + " \u2192 \u00a7e0\u00a77).");
            logDebug("Admin " + sender.getName() + " reset "
                    + offlineRec.getName() + " points: " + old + " -> 0");
            return true;
        }

        // Returning true stops Bukkit from printing the command's usage text.
        return true;
    }

    // =========================================================================
    // Tab Completion
    // =========================================================================

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
                                      String label, String[] args) {
        // Stays empty when nothing applies, which gives no suggestions.
        List<String> list = new ArrayList<>();

        if (args.length == 1) {
            List<String> sub = new ArrayList<>();
            sub.add("top");
            if (sender.hasPermission("tierpvp.admin")) {
                sub.add("reload");
                sub.add("save");
                sub.add("setpoints");
                sub.add("reset");
            }
            // copyPartialMatches keeps the options that start with what has been typed, ignoring
            // case; for example, re matches both reload and reset.
            StringUtil.copyPartialMatches(args[0], sub, list);

        } else if (args.length == 2 && sender.hasPermission("tierpvp.admin")) {
            if (args[0].equalsIgnoreCase("setpoints")) {
                List<String> names = new ArrayList<>();
                for (Player p : Bukkit.getOnlinePlayers())
                    names.add(p.getName());
                StringUtil.copyPartialMatches(args[1], names, list);
            } else if (args[0].equalsIgnoreCase("reset")) {
                List<String> suggestions = new ArrayList<>();
                suggestions.add("all");
                for (PlayerDataStore.PlayerRecord r : dataStore.getAll())
                    suggestions.add(r.getName());
                StringUtil.copyPartialMatches(args[1], suggestions, list);
            }

        } else if (args.length == 3 && args[0].equalsIgnoreCase("setpoints")
                && sender.hasPermission("tierpvp.admin")) {
            // These values are only shortcuts; setpoints accepts any integer.
            StringUtil.copyPartialMatches(args[2],
                    List.of("0", "100", "500", "1000", "2000", "5000"), list);
        }

        return list;
    }

    // =========================================================================
    // Getters
    // =========================================================================

    public static TierPvP getInstance()          { return instance; }
    /**
     * These return null if called before onEnable has built the managers.
     */
    public final RankManager      getRankManager()      { return rankManager; }
    public final PlayerDataStore  getDataStore()        { return dataStore; }
    public final GuiConfig        getGuiManager()       { return guiManager; }
    public final DiscordNotifier  getDiscordNotifier()  { return discordNotifier; }
}
