/*
 * Turns the /clearlag command and its subcommands into actions on the plugin: each branch checks a
 * permission, then runs a clear, reloads, edits one key in the plugin's config, or prints status
 * or help. Every edit follows the same order: change the in-memory config, save it to disk, then
 * call reloadConfiguration. That call re-reads the file, refreshes ConfigManager and restarts the
 * countdown task, so the new value applies at once and the timer starts again from a full
 * interval. Tab completion offers the same subcommand, setting and list names that the handlers
 * match.
 */
package com.pritetro.clearlag;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Serves as both executor and tab completer for the command. It keeps no state besides the plugin
 * reference and reads current settings through plugin.getConfigManager() on each call.
 */
public class ClearLagCommand implements CommandExecutor, TabCompleter {
    private final ClearLag plugin;
    
    public ClearLagCommand(ClearLag plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Every path returns true, including denials and usage errors, so Bukkit never prints the
     * usage text from plugin.yml. All feedback goes through formatMessage, so it carries the
     * configured color.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments - manual clear
        if (args.length == 0) {
            // A bare /clearlag runs the same clear as the now subcommand and is guarded by the
            // same permission.
            if (!sender.hasPermission("clearlag.clear")) {
                sender.sendMessage(plugin.getConfigManager().formatMessage("You don't have permission to use this command."));
                return true;
            }
            
            plugin.clearItems();
            return true;
        }
        
        // Handle subcommands
        String subCommand = args[0].toLowerCase();
        
        // Matching ignores case because args[0] was lowered above, so RELOAD and reload reach the
        // same case. Permissions are checked inside each case, so info, status and help are open
        // to any sender.
        switch (subCommand) {
            case "reload":
                if (!sender.hasPermission("clearlag.reload")) {
                    sender.sendMessage(plugin.getConfigManager().formatMessage("You don't have permission to reload."));
                    return true;
                }
                
                plugin.reloadConfiguration();
                sender.sendMessage(plugin.getConfigManager().formatMessage("ClearLag configuration reloaded!"));
                return true;
                
            case "toggle":
                if (!sender.hasPermission("clearlag.toggle")) {
                    sender.sendMessage(plugin.getConfigManager().formatMessage("You don't have permission to toggle."));
                    return true;
                }
                
                // The state is read before the flip and kept in currentState, so the reply below
                // reports the new state computed from it rather than re-reading after the reload.
                boolean currentState = plugin.getConfigManager().isEnabled();
                // The value is saved before reloading because reloadConfiguration re-reads
                // config.yml from disk; without saveConfig the flip would be lost. When disabled,
                // startClearTask cancels the running task and returns without starting a new one.
                plugin.getConfig().set("enabled", !currentState);
                plugin.saveConfig();
                plugin.reloadConfiguration();
                
                String status = !currentState ? "enabled" : "disabled";
                sender.sendMessage(plugin.getConfigManager().formatMessage("Auto-clearing has been " + status + "!"));
                return true;
                
            case "now":
                if (!sender.hasPermission("clearlag.clear")) {
                    sender.sendMessage(plugin.getConfigManager().formatMessage("You don't have permission to use this command."));
                    return true;
                }
                
                plugin.clearItems();
                return true;
                
            case "set":
                if (!sender.hasPermission("clearlag.config")) {
                    sender.sendMessage(plugin.getConfigManager().formatMessage("You don't have permission to edit config."));
                    return true;
                }
                
                // set needs a setting name and at least one value. Extra words are used only by
                // the two message settings, which join everything from args[2] onward.
                if (args.length < 3) {
                    sender.sendMessage(plugin.getConfigManager().formatMessage("Usage: /clearlag set <setting> <value>"));
                    return true;
                }
                
                return handleSetCommand(sender, args);
                
            case "add":
                if (!sender.hasPermission("clearlag.config")) {
                    sender.sendMessage(plugin.getConfigManager().formatMessage("You don't have permission to edit config."));
                    return true;
                }
                
                // Both the list name and the value are required; anything after the value is
                // ignored by handleAddCommand.
                if (args.length < 3) {
                    sender.sendMessage(plugin.getConfigManager().formatMessage("Usage: /clearlag add <whitelist|world|warning> <value>"));
                    return true;
                }
                
                return handleAddCommand(sender, args);
                
            case "remove":
                if (!sender.hasPermission("clearlag.config")) {
                    sender.sendMessage(plugin.getConfigManager().formatMessage("You don't have permission to edit config."));
                    return true;
                }
                
                if (args.length < 3) {
                    sender.sendMessage(plugin.getConfigManager().formatMessage("Usage: /clearlag remove <whitelist|world|warning> <value>"));
                    return true;
                }
                
                return handleRemoveCommand(sender, args);
                
            case "info":
            case "status":
                sendInfo(sender);
                return true;
                
            case "help":
                sendHelp(sender);
                return true;
                
            // Unknown names still return true, so the sender sees only this hint.
            default:
                sender.sendMessage(plugin.getConfigManager().formatMessage("Unknown subcommand. Use /clearlag help"));
                return true;
        }
    }
    
    /**
     * Applies one setting change, with args[1] as the setting name matched regardless of case and
     * args[2] as the raw value; the caller has already checked that both exist. Each accepted
     * value is saved and then applied through reloadConfiguration, which also restarts the
     * countdown.
     */
    private boolean handleSetCommand(CommandSender sender, String[] args) {
        String setting = args[1].toLowerCase();
        String value = args[2];
        
        switch (setting) {
            case "interval":
                try {
                    int seconds = Integer.parseInt(value);
                    // The bounds match the clamp in ConfigManager.loadConfig, so an accepted value
                    // is never changed on reload. For example, 0 or 90000 is refused here instead
                    // of being clamped to 1 or 86400.
                    if (seconds < 1 || seconds > 86400) {
                        sender.sendMessage(plugin.getConfigManager().formatMessage("Interval must be between 1 and 86400 seconds!"));
                        return true;
                    }
                    plugin.getConfig().set("interval-seconds", seconds);
                    plugin.saveConfig();
                    plugin.reloadConfiguration();
                    sender.sendMessage(plugin.getConfigManager().formatMessage("Interval set to " + seconds + " seconds!"));
                } catch (NumberFormatException e) {
                    sender.sendMessage(plugin.getConfigManager().formatMessage("Invalid number!"));
                }
                return true;
                
            case "color":
                // Accept color name (e.g., AQUA, GOLD, RED)
                plugin.getConfig().set("message-color", value.toUpperCase());
                plugin.saveConfig();
                plugin.reloadConfiguration();
                sender.sendMessage(plugin.getConfigManager().formatMessage("Message color set to " + value.toUpperCase() + "!"));
                return true;
                
            case "warning-message":
                // Join all remaining args as the message
                StringBuilder warningMsg = new StringBuilder();
                // Rebuilds the message from every word after the setting name, because the command
                // arrives split on spaces. For /clearlag set warning-message Clearing in {time}s,
                // args[2] to args[4] join to "Clearing in {time}s" once the trailing space is
                // trimmed. The {time} placeholder is filled in when the warning is broadcast.
                for (int i = 2; i < args.length; i++) {
                    warningMsg.append(args[i]).append(" ");
                }
                plugin.getConfig().set("warning-message", warningMsg.toString().trim());
                plugin.saveConfig();
                plugin.reloadConfiguration();
                sender.sendMessage(plugin.getConfigManager().formatMessage("Warning message updated!"));
                return true;
                
            case "clear-message":
                StringBuilder clearMsg = new StringBuilder();
                // Joined the same way as the warning message. The stored text may use {count},
                // {entities} and {memory}, which clearItems replaces when it broadcasts.
                for (int i = 2; i < args.length; i++) {
                    clearMsg.append(args[i]).append(" ");
                }
                plugin.getConfig().set("clear-message", clearMsg.toString().trim());
                plugin.saveConfig();
                plugin.reloadConfiguration();
                sender.sendMessage(plugin.getConfigManager().formatMessage("Clear message updated!"));
                return true;
                
            case "clear-xp-orbs":
                // Boolean.parseBoolean accepts true in any case and treats every other word,
                // including yes or 1, as false, so the reply shows which value was actually
                // stored.
                boolean clearXp = Boolean.parseBoolean(value);
                plugin.getConfig().set("clear-xp-orbs", clearXp);
                plugin.saveConfig();
                plugin.reloadConfiguration();
                sender.sendMessage(plugin.getConfigManager().formatMessage("Clear XP orbs set to " + clearXp + "!"));
                return true;
                
            default:
                sender.sendMessage(plugin.getConfigManager().formatMessage("Unknown setting. Use /clearlag help"));
                return true;
        }
    }
    
    /**
     * Appends one value to a config list when it is not already present, then saves and reloads; a
     * duplicate only produces a message and writes nothing. args[1] picks the list regardless of
     * case and args[2] is the value.
     */
    private boolean handleAddCommand(CommandSender sender, String[] args) {
        String listType = args[1].toLowerCase();
        String value = args[2];
        
        switch (listType) {
            case "whitelist":
                List<String> whitelist = plugin.getConfig().getStringList("whitelist");
                // Whitelist entries are stored upper-cased because clearItems compares them with
                // the material enum name of each dropped stack. /clearlag add whitelist diamond
                // therefore stores DIAMOND, and the duplicate check uses that same upper-cased
                // form.
                if (whitelist.contains(value.toUpperCase())) {
                    sender.sendMessage(plugin.getConfigManager().formatMessage(value.toUpperCase() + " is already in whitelist!"));
                } else {
                    whitelist.add(value.toUpperCase());
                    plugin.getConfig().set("whitelist", whitelist);
                    plugin.saveConfig();
                    plugin.reloadConfiguration();
                    sender.sendMessage(plugin.getConfigManager().formatMessage("Added " + value.toUpperCase() + " to whitelist!"));
                }
                return true;
                
            case "world":
                List<String> worlds = plugin.getConfig().getStringList("worlds");
                // World names are kept exactly as typed, because clearItems matches them against
                // World.getName() with a case-sensitive contains. Adding the first world turns the
                // empty list, which means every world, into a list that limits clearing to that
                // one world.
                if (worlds.contains(value)) {
                    sender.sendMessage(plugin.getConfigManager().formatMessage(value + " is already in world list!"));
                } else {
                    worlds.add(value);
                    plugin.getConfig().set("worlds", worlds);
                    plugin.saveConfig();
                    plugin.reloadConfiguration();
                    sender.sendMessage(plugin.getConfigManager().formatMessage("Added " + value + " to world list!"));
                }
                return true;
                
            case "warning":
                try {
                    // The number is parsed before the list is read, so invalid input never touches
                    // the config. A warning fires only when the countdown's whole seconds
                    // remaining equal it, so values at or above the interval are never reached.
                    int seconds = Integer.parseInt(value);
                    List<Integer> warnings = plugin.getConfig().getIntegerList("warning-times");
                    if (warnings.contains(seconds)) {
                        sender.sendMessage(plugin.getConfigManager().formatMessage(seconds + "s is already in warning times!"));
                    } else {
                        warnings.add(seconds);
                        plugin.getConfig().set("warning-times", warnings);
                        plugin.saveConfig();
                        plugin.reloadConfiguration();
                        sender.sendMessage(plugin.getConfigManager().formatMessage("Added " + seconds + "s to warning times!"));
                    }
                } catch (NumberFormatException e) {
                    sender.sendMessage(plugin.getConfigManager().formatMessage("Invalid number!"));
                }
                return true;
                
            default:
                sender.sendMessage(plugin.getConfigManager().formatMessage("Unknown list type. Use whitelist, world, or warning"));
                return true;
        }
    }
    
    /**
     * Mirrors handleAddCommand with the same case rules: whitelist values are upper-cased before
     * matching, world names must match exactly, and warning values are parsed as numbers. Only a
     * successful removal saves and reloads; otherwise the sender is told the value was absent.
     */
    private boolean handleRemoveCommand(CommandSender sender, String[] args) {
        String listType = args[1].toLowerCase();
        String value = args[2];
        
        switch (listType) {
            case "whitelist":
                List<String> whitelist = plugin.getConfig().getStringList("whitelist");
                if (whitelist.remove(value.toUpperCase())) {
                    plugin.getConfig().set("whitelist", whitelist);
                    plugin.saveConfig();
                    plugin.reloadConfiguration();
                    sender.sendMessage(plugin.getConfigManager().formatMessage("Removed " + value.toUpperCase() + " from whitelist!"));
                } else {
                    sender.sendMessage(plugin.getConfigManager().formatMessage(value.toUpperCase() + " is not in whitelist!"));
                }
                return true;
                
            case "world":
                List<String> worlds = plugin.getConfig().getStringList("worlds");
                // Removing the last world leaves an empty list, which clearItems treats as every
                // world rather than none.
                if (worlds.remove(value)) {
                    plugin.getConfig().set("worlds", worlds);
                    plugin.saveConfig();
                    plugin.reloadConfiguration();
                    sender.sendMessage(plugin.getConfigManager().formatMessage("Removed " + value + " from world list!"));
                } else {
                    sender.sendMessage(plugin.getConfigManager().formatMessage(value + " is not in world list!"));
                }
                return true;
                
            case "warning":
                try {
                    int seconds = Integer.parseInt(value);
                    List<Integer> warnings = plugin.getConfig().getIntegerList("warning-times");
                    // Integer.valueOf makes Java call List.remove(Object). Passing the int would
                    // pick remove(int index), which deletes whatever sits at that position or
                    // throws when the index is out of range. For [60, 30, 10], removing 30 by
                    // value leaves [60, 10].
                    if (warnings.remove(Integer.valueOf(seconds))) {
                        plugin.getConfig().set("warning-times", warnings);
                        plugin.saveConfig();
                        plugin.reloadConfiguration();
                        sender.sendMessage(plugin.getConfigManager().formatMessage("Removed " + seconds + "s from warning times!"));
                    } else {
                        sender.sendMessage(plugin.getConfigManager().formatMessage(seconds + "s is not in warning times!"));
                    }
                } catch (NumberFormatException e) {
                    sender.sendMessage(plugin.getConfigManager().formatMessage("Invalid number!"));
                }
                return true;
                
            default:
                sender.sendMessage(plugin.getConfigManager().formatMessage("Unknown list type. Use whitelist, world, or warning"));
                return true;
        }
    }
    
    /**
     * Prints the values ConfigManager holds after its last load, so the interval and warning times
     * show clamped and defaulted values rather than raw file text. Only the color line reads the
     * raw config string, exactly as typed.
     */
    private void sendInfo(CommandSender sender) {
        ConfigManager config = plugin.getConfigManager();
        sender.sendMessage(config.formatMessage("=== ClearLag Status ==="));
        sender.sendMessage(config.formatMessage("Enabled: " + config.isEnabled()));
        sender.sendMessage(config.formatMessage("Interval: " + config.getIntervalSeconds() + " seconds"));
        sender.sendMessage(config.formatMessage("Warning times: " + config.getWarningTimes()));
        sender.sendMessage(config.formatMessage("Whitelist: " + config.getWhitelist()));
        // An empty world list is shown as All because clearItems then skips no world.
        sender.sendMessage(config.formatMessage("Worlds: " + (config.getWorlds().isEmpty() ? "All" : config.getWorlds())));
        sender.sendMessage(config.formatMessage("Clear XP orbs: " + config.shouldClearXpOrbs()));
        sender.sendMessage(config.formatMessage("Message color: " + plugin.getConfig().getString("message-color")));
    }
    
    private void sendHelp(CommandSender sender) {
        ConfigManager config = plugin.getConfigManager();
        sender.sendMessage(config.formatMessage("=== ClearLag Commands ==="));
        sender.sendMessage(config.formatMessage("/clearlag - Manually clear items"));
        sender.sendMessage(config.formatMessage("/clearlag now - Force immediate clear"));
        sender.sendMessage(config.formatMessage("/clearlag toggle - Enable/disable auto-clearing"));
        sender.sendMessage(config.formatMessage("/clearlag reload - Reload configuration"));
        sender.sendMessage(config.formatMessage("/clearlag info - Show current config"));
        sender.sendMessage(config.formatMessage("/clearlag set <setting> <value> - Change a setting"));
        sender.sendMessage(config.formatMessage("/clearlag add <list> <value> - Add to a list"));
        sender.sendMessage(config.formatMessage("/clearlag remove <list> <value> - Remove from list"));
        sender.sendMessage(config.formatMessage("/clearlag help - Show this help"));
        // An empty string still passes through formatMessage, so the line holds only the color
        // code and shows as a blank spacer.
        sender.sendMessage(config.formatMessage(""));
        sender.sendMessage(config.formatMessage("Settings: interval, color, warning-message, clear-message, clear-xp-orbs"));
        sender.sendMessage(config.formatMessage("Lists: whitelist, world, warning"));
    }
    
    /**
     * Suggests completions by argument position: subcommands first, then setting or list names for
     * set, add and remove, then sample values for some of those. Each stage keeps only entries
     * that start with what was typed, and an empty partial keeps them all. With four or more
     * arguments the list stays empty, so nothing is suggested.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            // First argument - subcommands
            completions.add("reload");
            completions.add("toggle");
            completions.add("now");
            completions.add("set");
            completions.add("add");
            completions.add("remove");
            completions.add("info");
            completions.add("help");
            
            // Filter based on what user is typing
            String partial = args[0].toLowerCase();
            completions.removeIf(s -> !s.startsWith(partial));
        } else if (args.length == 2) {
            // Second argument - depends on subcommand
            String subCommand = args[0].toLowerCase();
            
            // Other subcommands add nothing here, so the filter below runs on an empty list and
            // nothing is suggested.
            if (subCommand.equals("set")) {
                completions.add("interval");
                completions.add("color");
                completions.add("warning-message");
                completions.add("clear-message");
                completions.add("clear-xp-orbs");
            } else if (subCommand.equals("add") || subCommand.equals("remove")) {
                completions.add("whitelist");
                completions.add("world");
                completions.add("warning");
            }
            
            // Filter based on what user is typing
            String partial = args[1].toLowerCase();
            completions.removeIf(s -> !s.startsWith(partial));
        } else if (args.length == 3) {
            // Third argument - suggestions based on context
            String subCommand = args[0].toLowerCase();
            String listType = args[1].toLowerCase();
            
            if (subCommand.equals("set")) {
                if (listType.equals("color")) {
                    // Suggest color values
                    completions.add("GREEN");
                    completions.add("RED");
                    completions.add("YELLOW");
                    completions.add("BLUE");
                    completions.add("AQUA");
                    completions.add("GOLD");
                    completions.add("LIGHT_PURPLE");
                    completions.add("DARK_RED");
                    completions.add("WHITE");
                } else if (listType.equals("clear-xp-orbs")) {
                    // Suggest boolean values
                    completions.add("true");
                    completions.add("false");
                } else if (listType.equals("interval")) {
                    // Suggest common intervals
                    completions.add("60");
                    completions.add("300");
                    completions.add("600");
                    completions.add("1800");
                }
            } else if (subCommand.equals("add") && listType.equals("whitelist")) {
                // Suggest common valuable items
                completions.add("NETHERITE_INGOT");
                completions.add("ELYTRA");
                completions.add("DIAMOND");
                completions.add("TOTEM_OF_UNDYING");
            } else if (subCommand.equals("add") && listType.equals("warning")) {
                // Suggest common warning times
                completions.add("5");
                completions.add("10");
                completions.add("30");
                completions.add("60");
            }
            
            // Filter based on what user is typing
            String partial = args[2].toLowerCase();
            // Both sides are lowered here because these suggestions include upper-case names;
            // typing gr after set color keeps GREEN.
            completions.removeIf(s -> !s.toLowerCase().startsWith(partial));
        }
        
        return completions;
    }
}
