// Stand-in for the Bukkit server API: static access to the running console server.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Bukkit {

    private static Server server;

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static CommandSender getConsoleSender() {
        return server.getConsoleSender();
    }

    /**
     * The online player of that name, else an offline player with the offline-mode UUID of the name.
     */
    public static OfflinePlayer getOfflinePlayer(String name) {
        if (name.isBlank()) {
            throw new IllegalArgumentException("name cannot be empty");
        }
        Player player = server.getPlayerExact(name);
        return player != null ? player : new OfflinePlayer(name);
    }

}
