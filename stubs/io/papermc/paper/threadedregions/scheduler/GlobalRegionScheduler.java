/*
 * Stand-in for Folia's GlobalRegionScheduler, not the real API: here so SchedulerHelper compiles.
 * This stand-in server is not Folia, so nothing implements it.
 */
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public interface GlobalRegionScheduler {

    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task);
}
