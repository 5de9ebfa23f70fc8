// Stand-in for the Bukkit server API: runs sync tasks on one main thread after their delay (a tick
// is 50 ms) and async tasks on other threads, and counts the tasks still pending.
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private static final ThreadFactory DAEMON = task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    };

    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(DAEMON);
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(4, DAEMON);
    private final AtomicInteger pending = new AtomicInteger();

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        schedule(main, task, delay);
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        schedule(async, task, 0);
    }

    public void runTaskLaterAsynchronously(JavaPlugin plugin, Runnable task, long delay) {
        schedule(async, task, delay);
    }

    private void schedule(ScheduledExecutorService executor, Runnable task, long ticks) {
        pending.incrementAndGet();
        executor.schedule(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                pending.decrementAndGet();
            }
        }, ticks * 50, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the task on the main thread, then waits until no scheduled task is pending.
     */
    public void runAndWait(Runnable task) throws Exception {
        main.submit(task).get();
        while (pending.get() > 0) {
            Thread.sleep(5);
        }
    }

    public void shutdown() {
        main.shutdownNow();
        async.shutdownNow();
    }

}
