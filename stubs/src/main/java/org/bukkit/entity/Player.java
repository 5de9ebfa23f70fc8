// Stand-in for the Bukkit server API: an online player, whose messages the console server prints.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {

    public Player(String name) {
        super(name);
    }

    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + getName() + "] " + message);
    }

    public boolean hasPermission(String node) {
        return Bukkit.getServer().hasPermission(this, node);
    }

}
