// Stand-in for the Bukkit server API: a command that the server runs; PluginCommand is the only kind here.
package org.bukkit.command;

public abstract class Command {
}
