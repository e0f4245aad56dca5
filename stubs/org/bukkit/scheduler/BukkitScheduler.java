// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private record Task(JavaPlugin plugin, Runnable run, long first, long period) {}
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, tick + Math.max(1, delay), Math.max(1, period)));
    }

    public void cancelTasks(JavaPlugin plugin) { tasks.removeIf(t -> t.plugin == plugin); }

    /** Host: lets the given number of server ticks pass, running each task when it is due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick++;
            for (Task t : new ArrayList<>(tasks)) {
                if (tick >= t.first && (tick - t.first) % t.period == 0) t.run.run();
            }
        }
    }
}
