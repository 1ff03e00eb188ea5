// Stand-in for the Bukkit server API: a task on the server's scheduler, which runs once a tick.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    /**
     * Runs this task after delay ticks, then every period ticks, until it is cancelled.
     */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        Bukkit.getServer().schedule(this, delay, period);
    }

    /**
     * Takes this task off the scheduler.
     */
    public void cancel() {
        Bukkit.getServer().cancel(this);
    }
}
