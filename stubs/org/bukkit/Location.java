/*
 * Stand-in for the Bukkit API's Location, not the real API: TierPvP only hands it on to playSound.
 */
package org.bukkit;

public class Location {
}
