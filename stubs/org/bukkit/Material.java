/*
 * Stand-in for the Bukkit API's Material, not the real API: the item types that TierPvP and its
 * gui.yml name.
 */
package org.bukkit;

public enum Material {
    ARROW, BARRIER, COMPARATOR, GRAY_STAINED_GLASS_PANE, PAPER, PLAYER_HEAD, SPYGLASS
}
