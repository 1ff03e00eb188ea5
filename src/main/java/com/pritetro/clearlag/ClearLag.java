package com.pritetro.clearlag;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Plugin entry point. It owns the config cache and the single countdown task that clears ground
 * items on an interval.
 */
public class ClearLag extends JavaPlugin {
    private ConfigManager configManager;
    private BukkitRunnable clearTask;
    
    @Override
    public void onEnable() {
        // Initialize configuration
        this.configManager = new ConfigManager(this);
        // Config must be loaded before the command is registered and the task started, because
        // both read from configManager.
        this.configManager.loadConfig();
        
        // Register command
        this.getCommand("clearlag").setExecutor(new ClearLagCommand(this));
        
        // Start the scheduled task
        this.startClearTask();
        
        getLogger().info("ClearLag has been enabled!");
    }
    
    @Override
    public void onDisable() {
        // Cancel the task if it's running
        if (clearTask != null) {
            clearTask.cancel();
        }
        
        getLogger().info("ClearLag has been disabled!");
    }
    
    /**
     * Start the scheduled task to clear items at intervals
     */
    public void startClearTask() {
        // Cancel existing task if it exists
        if (clearTask != null) {
            // Reload and toggle both come through here, so the old task is always cancelled first;
            // otherwise two countdowns would run. Cancelling happens before the enabled check, so
            // turning auto-clear off stops the running task.
            clearTask.cancel();
        }
        
        // Don't start task if disabled in config
        if (!configManager.isEnabled()) {
            return;
        }
        
        // Convert seconds to ticks (20 ticks per second)
        final long intervalTicks = configManager.getIntervalSeconds() * 20L;
        final List<Integer> warningTimes = configManager.getWarningTimes();
        
        // Create a new repeating task
        clearTask = new BukkitRunnable() {
            private long ticksUntilClear = intervalTicks;
            private int lastWarningTime = -1;
            
            @Override
            public void run() {
                ticksUntilClear--;
                
                // Check for warnings
                long secondsRemaining = ticksUntilClear / 20L;
                
                // Integer division keeps secondsRemaining the same for 20 ticks, and
                // lastWarningTime stops a repeat in that window. With 6000 ticks, the 60 s warning
                // fires when the counter reaches 1219. A warning time equal to or above the
                // interval never matches, because the first run already reads one second below it.
                if (warningTimes.contains((int) secondsRemaining) && lastWarningTime != (int) secondsRemaining) {
                    broadcastWarning(secondsRemaining);
                    lastWarningTime = (int) secondsRemaining;
                }
                
                // Check if it's time to clear
                if (ticksUntilClear <= 0) {
                    clearItems();
                    ticksUntilClear = intervalTicks;
                    // Reset so the same warning times fire again in the next cycle.
                    lastWarningTime = -1;
                }
            }
        };
        
        // Run the task every tick (20 times per second)
        clearTask.runTaskTimer(this, 0L, 1L);
    }
    
    /**
     * Clear ground items and optionally experience orbs from the configured worlds
     */
    public void clearItems() {
        // Calculate memory before
        Runtime runtime = Runtime.getRuntime();
        runtime.gc(); // Request garbage collection before measurement
        long memoryBefore = runtime.totalMemory() - runtime.freeMemory();
        
        int totalCleared = 0;
        int totalEntities = 0;
        
        // Get configured worlds (empty means all worlds)
        List<String> configuredWorlds = configManager.getWorlds();
        List<String> whitelist = configManager.getWhitelist();
        boolean clearXpOrbs = configManager.shouldClearXpOrbs();
        
        // Iterate through all worlds
        for (World world : Bukkit.getWorlds()) {
            // Skip if world is not in configured list (unless list is empty)
            if (!configuredWorlds.isEmpty() && !configuredWorlds.contains(world.getName())) {
                continue;
            }
            
            // Iterate through all entities in the world
            for (Entity entity : world.getEntities()) {
                boolean shouldRemove = false;
                int itemCount = 0;
                
                // Handle item entities
                if (entity instanceof Item) {
                    Item item = (Item) entity;
                    String itemType = item.getItemStack().getType().name();
                    
                    // Check if item is in whitelist
                    if (!whitelist.contains(itemType)) {
                        shouldRemove = true;
                        // count sums stack amounts, while entities counts entities. One stack of
                        // 64 adds 64 to count and 1 to entities.
                        itemCount = item.getItemStack().getAmount();
                    }
                }
                // Handle experience orbs if configured
                else if (clearXpOrbs && entity.getType().name().equals("EXPERIENCE_ORB")) {
                    shouldRemove = true;
                    // Each orb counts as one, whatever experience it holds.
                    itemCount = 1;
                }
                
                if (shouldRemove) {
                    entity.remove();
                    totalCleared += itemCount;
                    totalEntities++;
                }
            }
        }
        
        // Calculate and report memory freed
        runtime.gc(); // Request garbage collection
        long memoryAfter = runtime.totalMemory() - runtime.freeMemory();
        // This is a heap difference around gc requests, and other allocations can make it
        // negative, hence Math.abs in the report. For example, 5,242,880 bytes reports as 5.00.
        long memoryFreed = memoryBefore - memoryAfter;
        double memoryFreedMB = memoryFreed / 1024.0 / 1024.0;
        
        // Format and send the clear message
        String message = configManager.getClearMessage()
                .replace("{count}", String.valueOf(totalCleared))
                .replace("{entities}", String.valueOf(totalEntities))
                .replace("{memory}", String.format("%.2f", Math.abs(memoryFreedMB)));
        
        Bukkit.broadcastMessage(configManager.formatMessage(message));
        
        // Log to console
        getLogger().info("Cleared " + totalCleared + " items (" + totalEntities + " entities). " +
                        "Memory freed: " + String.format("%.2f", Math.abs(memoryFreedMB)) + " MB");
    }
    
    /**
     * Broadcast a warning message to all players
     */
    private void broadcastWarning(long seconds) {
        String message = configManager.getWarningMessage()
                .replace("{time}", String.valueOf(seconds));
        
        Bukkit.broadcastMessage(configManager.formatMessage(message));
    }
    
    /**
     * Get the configuration manager
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    /**
     * Reload the configuration and restart the task
     */
    public void reloadConfiguration() {
        this.reloadConfig();
        this.configManager.loadConfig();
        // reloadConfig re-reads the file before loadConfig copies the values. The task restarts
        // last so it uses the new interval and warning times.
        this.startClearTask();
    }
}
