/*
 * Stand-in for Folia's AsyncScheduler, not the real API: here so SchedulerHelper compiles. This
 * stand-in server is not Folia, so nothing implements it.
 */
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public interface AsyncScheduler {

    ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task);

    ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay,
            long period, TimeUnit unit);
}
