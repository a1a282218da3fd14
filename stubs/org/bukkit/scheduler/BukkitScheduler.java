/*
 * Stand-in for the Bukkit API's BukkitScheduler, not the real API: tasks run on the stand-in
 * Server's main thread at their tick, async tasks on one worker thread.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Server async worker");
        thread.setDaemon(true);
        return thread;
    });
    /** Each task: {runnable, async, due tick, period (0 runs once)}. */
    private final List<Object[]> tasks = new ArrayList<>();
    private long tick;

    private synchronized void schedule(Runnable task, boolean async, long delay, long period) {
        tasks.add(new Object[] {task, async, tick + Math.max(1, delay), period});
    }

    public void runTask(Plugin plugin, Runnable task) {
        schedule(task, false, 1, 0);
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        worker.execute(task);
    }

    public void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        schedule(task, true, delay, period);
    }

    /** One tick: runs the tasks due on this thread and hands the async ones to the worker. */
    public void tick() {
        List<Object[]> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            for (Object[] task : new ArrayList<>(tasks)) {
                if ((long) task[2] > tick) continue;
                due.add(task);
                if ((long) task[3] > 0) task[2] = tick + (long) task[3];
                else tasks.remove(task);
            }
        }
        for (Object[] task : due) {
            if ((boolean) task[1]) worker.execute((Runnable) task[0]);
            else ((Runnable) task[0]).run();
        }
    }

    /** Waits until the worker has run every async task handed to it so far. */
    public void awaitAsync() throws Exception {
        worker.submit(() -> { }).get();
    }

    /** Runs {@code task} on the worker and waits for it, as a player's connection thread would. */
    public void runOnWorker(Runnable task) throws Exception {
        worker.submit(task).get();
    }
}
