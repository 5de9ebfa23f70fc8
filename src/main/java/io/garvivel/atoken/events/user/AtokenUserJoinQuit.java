package io.garvivel.atoken.events.user;

import io.garvivel.atoken.AToken;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

//
//  Creates the AToken user of a player when they join and removes it when they quit.
//

public class AtokenUserJoinQuit implements Listener {

    private AToken aToken;

    public AtokenUserJoinQuit(AToken aToken) {
        this.aToken = aToken;
    }

    /**
     * Online players are read only from this cached user. Until it exists, every balance call for
     * the player returns -1 or false, or does nothing.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();

        // Create the player's user inside the aToken user manager
        aToken.getAtokenUserManager().createUser(player);
    }

    /**
     * After quit the player counts as offline, and balance calls go to MySQL or the Yaml file.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player player = e.getPlayer();

        // Remove the player's user from the aToken user manager
        aToken.getAtokenUserManager().removeUser(player);
    }

}
