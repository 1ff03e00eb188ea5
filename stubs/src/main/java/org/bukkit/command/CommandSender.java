// Stand-in for the Bukkit server API: whoever types a command, such as the console.
package org.bukkit.command;

public interface CommandSender {
    boolean hasPermission(String permission);

    void sendMessage(String message);
}
