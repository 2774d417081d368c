// Stand-in for Bukkit's BukkitScheduler: runTask waits for the next tick of the main thread;
// runTaskAsynchronously runs at once on another thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final Queue<Runnable> due = new ConcurrentLinkedQueue<>();
    private final Queue<Future<?>> async = new ConcurrentLinkedQueue<>();
    private final ExecutorService threads = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "async-task");
        thread.setDaemon(true);
        return thread;
    });

    public void runTask(Plugin plugin, Runnable task) {
        due.add(task);
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        async.add(threads.submit(task));
    }

    /**
     * One tick: waits for the async tasks started so far, then runs the tasks that were due.
     * Returns false when nothing was waiting.
     */
    public boolean tick() {
        boolean busy = !async.isEmpty() || !due.isEmpty();
        for (Future<?> task; (task = async.poll()) != null; ) {
            try {
                task.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException("An async task failed", e);
            }
        }
        List<Runnable> now = new ArrayList<>();
        for (Runnable task; (task = due.poll()) != null; ) now.add(task);
        now.forEach(Runnable::run);
        return busy;
    }

    public void shutdown() {
        threads.shutdownNow();
    }
}
