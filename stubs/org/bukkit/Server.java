/*
 * Stand-in for a Minecraft server (the Bukkit/Paper host), not a real one: it loads the plug-in
 * that plugin.yml names the way a server does, keeps the players, commands, listeners and the
 * scheduler, ticks 20 times a second and takes console lines (listed in README.md) from standard
 * input, one a tick, until "stop" or the end of input. What players and the console see is printed
 * as plain text, colour codes stripped. Tests start it in-process with the same line() calls.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    /** Every player seen since the start, online or not, by lower-case name. */
    final Map<String, Player> players = new LinkedHashMap<>();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            print("[Console] " + message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<String> output = new CopyOnWriteArrayList<>();
    private final File folder;
    private JavaPlugin plugin;

    /** A server in {@code folder}; the plug-in's data folder is plugins/NAME under it. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "."));
        server.enable();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (boolean running = true; running; Thread.sleep(50)) {
            server.scheduler.tick();
            String line = lines.poll();
            if (line == null) continue;
            try {
                running = server.line(line);
            } catch (Exception e) {
                server.print("[Server] Error in \"" + line + "\": " + e);
                e.printStackTrace();
            }
        }
        server.disable();
        System.exit(0);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /** Shows a line, colour codes stripped. */
    public void print(String line) {
        String plain = ChatColor.stripColor(line);
        output.add(plain);
        System.out.println(plain);
    }

    /** Every line shown since the start. */
    public List<String> getOutput() {
        return output;
    }

    /** Reads plugin.yml, registers its commands and PlaceholderAPI, and enables the plug-in. */
    @SuppressWarnings("unchecked")
    public void enable() throws Exception {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        for (Object name : ((Map<Object, Object>) description.get("commands")).keySet()) {
            commands.put(name.toString(), new PluginCommand(name.toString()));
        }
        // A plug-in named PlaceholderAPI is added on every enable, so the plug-in always finds
        // PlaceholderAPI. A real server lists it only when that plug-in is installed.
        pluginManager.addPlugin(() -> "PlaceholderAPI");
        String name = description.get("name").toString();
        plugin = (JavaPlugin) Class.forName(description.get("main").toString())
                .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name));
        pluginManager.addPlugin(plugin);
        plugin.onEnable();
    }

    /** Disables the plug-in and lets the async tasks it left finish. */
    public void disable() throws Exception {
        plugin.onDisable();
        scheduler.awaitAsync();
    }

    /** Runs a command line that a plug-in owns; false when none owns it. */
    boolean execute(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        // Commands are found only by their lower-cased plugin.yml name. Unlike Bukkit, aliases and
        // plugin:command labels are not resolved.
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) return false;
        // The executor's return value is ignored. Bukkit sends the command's usage message from
        // plugin.yml when the executor returns false; this stub sends nothing.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    private void run(CommandSender sender, String line) {
        if (!execute(sender, line)) print("[Server] Unknown command: " + line);
    }

    private Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new Player(name));
    }

    /** Runs one console line; false for "stop". */
    public boolean line(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] nameAndText = rest.split(" ", 2);
        String name = nameAndText[0];
        String text = nameAndText.length > 1 ? nameAndText[1] : "";
        Player player = players.get(name.toLowerCase());
        switch (words[0]) {
            case "" -> { }
            case "stop" -> { return false; }
            case "console" -> run(console, rest);
            case "wait" -> {
                for (int i = Integer.parseInt(rest.trim()); i > 0; i--) scheduler.tick();
                scheduler.awaitAsync();
            }
            case "join" -> {
                player = player(name);
                player.setOp(text.equals("op"));
                player.setOnline(true);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "papi" -> print("[papi] " + PlaceholderAPI.setPlaceholders(player(name), text));
            case "quit", "cmd", "tab", "kill", "die", "chat", "click", "inv" -> {
                if (player == null || !player.isOnline()) print("[Server] " + name + " is not online");
                else playerLine(words[0], player, text);
            }
            default -> print("[Server] Unknown line: " + line);
        }
        return true;
    }

    private void playerLine(String what, Player player, String text) throws Exception {
        String who = "[" + player.getName();
        Inventory open = player.getOpenInventory();
        switch (what) {
            case "quit" -> {
                player.closeInventory();
                player.setOnline(false);
            }
            case "cmd" -> run(player, text);
            case "tab" -> {
                String[] words = text.split(" ", -1);
                PluginCommand command = commands.get(words[0].toLowerCase());
                List<String> list = command == null ? List.of() : command.getTabCompleter()
                        .onTabComplete(player, command, words[0], Arrays.copyOfRange(words, 1, words.length));
                print("[tab] " + String.join(", ", list));
            }
            case "kill" -> {
                Player victim = players.get(text.toLowerCase());
                if (victim == null || !victim.isOnline()) {
                    print("[Server] " + text + " is not online");
                    return;
                }
                victim.setKiller(player);
                pluginManager.callEvent(new PlayerDeathEvent(victim));
                victim.setKiller(null);
            }
            case "die" -> pluginManager.callEvent(new PlayerDeathEvent(player));
            case "chat" -> {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
                scheduler.runOnWorker(() -> pluginManager.callEvent(event));
                if (!event.isCancelled()) print(who + " chat] " + text);
            }
            case "click" -> {
                if (open == null) {
                    print("[Server] " + player.getName() + " has no inventory open");
                    return;
                }
                int slot = Integer.parseInt(text.trim());
                InventoryClickEvent event = new InventoryClickEvent(player, open, slot);
                pluginManager.callEvent(event);
                ItemStack item = open.getItem(slot);
                if (!event.isCancelled() && item != null) {
                    open.setItem(slot, null);
                    print(who + " takes] " + item.getType());
                }
            }
            default -> {
                if (open == null) {
                    print(who + " inv] nothing open");
                    return;
                }
                print(who + " inv] " + open.getTitle());
                for (int slot = 0; slot < open.getSize(); slot++) {
                    ItemStack item = open.getItem(slot);
                    if (item == null) continue;
                    StringBuilder shown = new StringBuilder(who + " inv] " + slot + " " + item.getType()
                            + " " + item.getItemMeta().getDisplayName());
                    if (Boolean.TRUE.equals(item.getItemMeta().getEnchantmentGlintOverride())) shown.append(" (glow)");
                    for (String lore : item.getItemMeta().getLore()) shown.append(" | ").append(lore);
                    print(shown.toString());
                }
            }
        }
    }
}
