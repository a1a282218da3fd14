/*
 * Stand-in for Folia's ScheduledTask, not the real API: here so SchedulerHelper compiles. This
 * stand-in server is not Folia, so nothing creates one.
 */
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
}
