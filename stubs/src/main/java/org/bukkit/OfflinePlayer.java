// Stand-in for the Bukkit server API: a player known by name, online or not.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.entity.Player;

public class OfflinePlayer {

    private final String name;
    private final UUID uniqueId;

    /**
     * The UUID is the offline-mode one, so a name keeps its data across restarts.
     */
    public OfflinePlayer(String name) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Player getPlayer() {
        return Bukkit.getServer().getPlayer(uniqueId);
    }

    public boolean isOnline() {
        return getPlayer() != null;
    }

}
