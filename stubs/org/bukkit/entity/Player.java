/*
 * Stand-in for the Bukkit API's Player, not the real API: a player of the stand-in Server, whose
 * messages, titles, sounds, list name and menus are printed as plain text.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player implements OfflinePlayer, CommandSender, Entity {

    private final String name;
    private final UUID uuid;
    private boolean online;
    private boolean op;
    private Player killer;
    private Inventory open;

    /** The UUID comes from the name, as on a server in offline mode, so it is the same each start. */
    public Player(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void show(String what, String text) {
        Bukkit.getServer().print("[" + name + what + "] " + text);
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** An operator has every permission, any other player none of TierPvP's. */
    public boolean hasPermission(String permission) {
        return op;
    }

    public void sendMessage(String message) {
        show("", message);
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    public Location getLocation() {
        return new Location();
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show(" sound", sound + " " + volume + " " + pitch);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show(" title", title + " | " + subtitle);
    }

    public void setPlayerListName(String name) {
        show(" list", name);
    }

    public void openInventory(Inventory inventory) {
        open = inventory;
        show(" opens", inventory.getTitle());
    }

    public Inventory getOpenInventory() {
        return open;
    }

    public void closeInventory() {
        if (open != null) Bukkit.getServer().print("[" + name + " closes]");
        open = null;
    }

    public EntityScheduler getScheduler() {
        throw new UnsupportedOperationException("Folia only");
    }
}
