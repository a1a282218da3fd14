/*
 * Stand-in for the Bukkit API's Entity, not the real API.
 */
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

public interface Entity {

    /** Folia only: SchedulerHelper calls it on Folia alone, which this stand-in is not. */
    EntityScheduler getScheduler();
}
