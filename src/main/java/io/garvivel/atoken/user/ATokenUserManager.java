/*
 * Keeps the ATokenUser objects for online players. The constructor creates one for each player
 * already online, createUser adds one for a joining player, and removeUser saves a player's user
 * and drops it. Lookup scans the set for a matching UUID string.
 */
package io.garvivel.atoken.user;

import io.garvivel.atoken.AToken;

import java.util.HashSet;

import org.bukkit.entity.Player;

public class ATokenUserManager {

    private AToken aToken;
    /**
     * ATokenUser does not override equals, so two users for the same player can both be held;
     * getUser returns whichever the stream finds first.
     */
    private HashSet<ATokenUser> users;

    public ATokenUserManager(AToken aToken) {
        this.aToken = aToken;
        this.users = new HashSet<>();

        for (Player player : aToken.getServer().getOnlinePlayers()) {
            users.add(new ATokenUser(aToken,player));
        }
    }

    public ATokenUser createUser(Player player) {
        ATokenUser user = new ATokenUser(aToken,player);
        users.add(user);
        return user;
    }

    public ATokenUser getUser(Player player) {
        // Returns null when no user matches the player's UUID.
        return users.stream().filter(user -> user.getPlayer().getUniqueId().toString().matches(player.getUniqueId().toString())).findFirst().orElse(null);
    }

    public void removeUser(Player player) {
        ATokenUser user = getUser(player);
        // Saving comes before removal; in MySQL mode the write is queued asynchronously and uses
        // the balance as it is when the task runs.
        user.save();
        users.remove(user);
    }

    public HashSet<ATokenUser> getUsers() {
        return users;
    }
}
