/*
 * Stand-in for the Bukkit API's Listener, not the real API.
 */
package org.bukkit.event;

public interface Listener {
}
