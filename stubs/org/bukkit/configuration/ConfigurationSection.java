/*
 * Stand-in for the Bukkit API's ConfigurationSection, not the real API.
 */
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {

    /** The keys of this section in file order; only the top level is kept here. */
    Set<String> getKeys(boolean deep);
}
