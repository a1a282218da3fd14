/*
 * Stand-in for the Bukkit API's static entry point, not the real API: it answers from the
 * stand-in Server of this folder. Only the members that TierPvP calls are here.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    /** An online player by exact name ignoring case, else the one whose name starts with it most closely. */
    public static Player getPlayer(String name) {
        Player found = null;
        for (Player p : getOnlinePlayers()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
            if (p.getName().toLowerCase().startsWith(name.toLowerCase())
                    && (found == null || p.getName().length() < found.getName().length())) {
                found = p;
            }
        }
        return found;
    }

    public static Collection<Player> getOnlinePlayers() {
        List<Player> online = new ArrayList<>();
        for (Player p : server.players.values()) {
            if (p.isOnline()) online.add(p);
        }
        return online;
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : server.players.values()) {
            if (p.getUniqueId().equals(id)) return p;
        }
        return new OfflinePlayer() {
            public UUID getUniqueId() { return id; }
            public String getName() { return null; }
        };
    }

    public static int broadcastMessage(String message) {
        server.print("[Broadcast] " + message);
        return getOnlinePlayers().size();
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    /** Runs a command that a plug-in owns; any other is shown as dispatched. */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (server.execute(sender, commandLine)) return true;
        server.print("[Dispatch] " + commandLine);
        return false;
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(owner, size, title);
    }

    /** Folia only: this stand-in is a Paper-like server, so SchedulerHelper never calls it. */
    public static GlobalRegionScheduler getGlobalRegionScheduler() {
        throw new UnsupportedOperationException("Folia only");
    }

    /** Folia only: this stand-in is a Paper-like server, so SchedulerHelper never calls it. */
    public static AsyncScheduler getAsyncScheduler() {
        throw new UnsupportedOperationException("Folia only");
    }
}
