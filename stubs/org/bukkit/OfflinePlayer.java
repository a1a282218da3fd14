/*
 * Stand-in for the Bukkit API's OfflinePlayer, not the real API.
 */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();
}
