// Stand-in for the Bukkit server API: a command that a plugin declares in its plugin.yml.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Runs the command through its executor.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    /**
     * The executor's suggestions when it is also a TabCompleter, since no other completer is set;
     * none otherwise.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return executor instanceof TabCompleter completer
                ? completer.onTabComplete(sender, this, alias, args) : List.of();
    }
}
