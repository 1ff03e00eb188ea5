// Stand-in for the Bukkit server API: hands the plugin's static calls to the running stand-in server.
package org.bukkit;

import java.util.List;

import standin.StandInServer;

public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    /**
     * The running server, set when it is created.
     */
    public static StandInServer getServer() {
        return server;
    }

    public static void setServer(StandInServer running) {
        server = running;
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    /**
     * Sends a message to the console, the only one listening on the stand-in server.
     */
    public static void broadcastMessage(String message) {
        server.broadcastMessage(message);
    }
}
