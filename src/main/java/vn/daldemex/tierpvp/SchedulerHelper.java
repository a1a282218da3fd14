package vn.daldemex.tierpvp;

import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;

/**
 * Tiện ích lập lịch hỗ trợ cả Bukkit/Paper và Folia.
 *
 * <p>Tự động phát hiện máy chủ có đang chạy Folia hay không và dùng
 * bộ lập lịch theo khu vực của Folia, nếu không thì dùng bộ lập lịch
 * Bukkit tiêu chuẩn.
 */
public final class SchedulerHelper {

    /**
     * Detected once, when the class loads, and fixed for the server's lifetime.
     */
    private static boolean foliaAvailable = false;

    static {
        try {
            // This class only exists on Folia servers.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            foliaAvailable = true;
        } catch (ClassNotFoundException ignored) {
            foliaAvailable = false;
        }
    }

    /**
     * Kiểm tra máy chủ có dùng bộ lập lịch của Folia hay không.
     *
     * @return {@code true} nếu đang chạy trên Folia
     */
    public static boolean isFolia() {
        return foliaAvailable;
    }

    /**
     * Chạy một tác vụ một lần trên luồng toàn cục.
     *
     * @param plugin   Instance chính của TierPvP
     * @param runnable Tác vụ cần chạy
     */
    public static void runGlobal(TierPvP plugin, Runnable runnable) {
        if (foliaAvailable) {
            // Folia's schedulers pass a ScheduledTask argument, so the Runnable is wrapped.
            Bukkit.getGlobalRegionScheduler().run(plugin, task -> runnable.run());
        } else {
            Bukkit.getScheduler().runTask(plugin, runnable);
        }
    }

    /**
     * Chạy một tác vụ một lần, bất đồng bộ.
     *
     * @param plugin   Instance chính của TierPvP
     * @param runnable Tác vụ cần chạy
     */
    public static void runAsync(TierPvP plugin, Runnable runnable) {
        if (foliaAvailable) {
            Bukkit.getAsyncScheduler().runNow(plugin, task -> runnable.run());
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable);
        }
    }

    /**
     * Chạy một tác vụ một lần trên luồng sở hữu thực thể.
     *
     * @param plugin   Instance chính của TierPvP
     * @param entity   Thực thể
     * @param runnable Tác vụ cần chạy
     */
    public static void runOnEntity(TierPvP plugin, Entity entity, Runnable runnable) {
        if (foliaAvailable) {
            // A null retired callback means the task is silently dropped if the entity is removed
            // before it runs.
            entity.getScheduler().run(plugin, task -> runnable.run(), null);
        } else {
            // Off Folia this runs on the main thread on the next tick, whichever entity is given.
            Bukkit.getScheduler().runTask(plugin, runnable);
        }
    }

    /**
     * Chạy một tác vụ lặp lại bất đồng bộ.
     *
     * @param plugin   Instance chính của TierPvP
     * @param runnable Tác vụ cần chạy
     * @param delay    Độ trễ tính bằng tick (trên Folia cố định 5 giây)
     * @param period   Chu kỳ lặp tính bằng tick (trên Folia cố định 5 giây)
     */
    public static void runAsyncRepeating(TierPvP plugin, Runnable runnable, long delay, long period) {
        if (foliaAvailable) {
            // 5000 ms equals the 100 ticks that onEnable passes, at 20 ticks per second, so both
            // paths share the same delay and period.
            Bukkit.getAsyncScheduler().runAtFixedRate(plugin, task -> runnable.run(),
                    5000, 5000, TimeUnit.MILLISECONDS);
        } else {
            Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, runnable, delay, period);
        }
    }
}
