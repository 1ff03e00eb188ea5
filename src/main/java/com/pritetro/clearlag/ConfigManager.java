/*
 * Reads the plugin's config into typed fields. It fills defaults for absent keys, clamps the
 * interval and supplies warning times when none are set, then turns the configured color name into
 * a chat prefix for each message. loadConfig must run before any getter or formatMessage, since
 * the fields stay unset until then; ClearLag calls it at enable and on each reload.
 */
package com.pritetro.clearlag;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public class ConfigManager {
    private final ClearLag plugin;
    private boolean enabled;
    private int intervalSeconds;
    private List<Integer> warningTimes;
    private List<String> whitelist;
    private List<String> worlds;
    private boolean clearXpOrbs;
    private String messageColor;
    private String warningMessage;
    private String clearMessage;
    
    public ConfigManager(ClearLag plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Load or reload the configuration from config.yml
     */
    public void loadConfig() {
        // Writes the bundled config.yml only when no file exists yet, so an edited file is not
        // overwritten.
        plugin.saveDefaultConfig();
        
        // Load basic settings
        this.enabled = plugin.getConfig().getBoolean("enabled", true);
        this.intervalSeconds = plugin.getConfig().getInt("interval-seconds", 300);
        this.warningTimes = plugin.getConfig().getIntegerList("warning-times");
        this.whitelist = plugin.getConfig().getStringList("whitelist");
        this.worlds = plugin.getConfig().getStringList("worlds");
        this.clearXpOrbs = plugin.getConfig().getBoolean("clear-xp-orbs", false);
        
        // Load message settings
        this.messageColor = plugin.getConfig().getString("message-color", "green");
        this.warningMessage = plugin.getConfig().getString("warning-message", 
            "Items will be cleared in {time} seconds!");
        this.clearMessage = plugin.getConfig().getString("clear-message", 
            "Cleared {count} items from the ground!");
        
        // Validate interval
        if (intervalSeconds < 1) {
            intervalSeconds = 1;
        } else if (intervalSeconds > 86400) {
            intervalSeconds = 86400; // 1 day maximum
        }
        
        // Default warning times if empty
        if (warningTimes.isEmpty()) {
            warningTimes = new ArrayList<>();
            warningTimes.add(60);  // 1 minute
            warningTimes.add(30);  // 30 seconds
            warningTimes.add(10);  // 10 seconds
        }
    }
    
    /**
     * Prefix the message with the configured chat color, falling back to GREEN
     */
    public String formatMessage(String message) {
        ChatColor color;
        try {
            // The lookup runs on every call, so an unknown name logs its warning once per message.
            // Lower-case values such as green work because of toUpperCase.
            color = ChatColor.valueOf(messageColor.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid color '" + messageColor + "' in config. Using GREEN.");
            color = ChatColor.GREEN;
        }
        return color + message;
    }
    
    // Getters
    public boolean isEnabled() {
        return enabled;
    }
    
    public int getIntervalSeconds() {
        return intervalSeconds;
    }
    
    /**
     * Returns the field itself, not a copy, so callers share the same list object.
     */
    public List<Integer> getWarningTimes() {
        return warningTimes;
    }
    
    public List<String> getWhitelist() {
        return whitelist;
    }
    
    public List<String> getWorlds() {
        return worlds;
    }
    
    public boolean shouldClearXpOrbs() {
        return clearXpOrbs;
    }
    
    public String getWarningMessage() {
        return warningMessage;
    }
    
    public String getClearMessage() {
        return clearMessage;
    }
}
