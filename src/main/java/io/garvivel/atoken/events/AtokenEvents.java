/*
 * Registers the join/quit, mob-drop and block-drop listeners with the server's plugin manager,
 * with AToken as their owning plugin.
 */
package io.garvivel.atoken.events;

import io.garvivel.atoken.AToken;
import io.garvivel.atoken.events.drops.ATokenBlockDrop;
import io.garvivel.atoken.events.drops.ATokenMobDrop;
import io.garvivel.atoken.events.user.AtokenUserJoinQuit;

import org.bukkit.plugin.PluginManager;

//
// Ensures that all player join/quit, drop events are listening.
//

public class AtokenEvents {

    /**
     * Registration happens in the constructor, so each new instance adds another set of handlers;
     * create it once.
     */
    public AtokenEvents(AToken aToken) {
        PluginManager pm = aToken.getServer().getPluginManager();

        pm.registerEvents(new AtokenUserJoinQuit(aToken), aToken);
        pm.registerEvents(new ATokenMobDrop(aToken), aToken);
        pm.registerEvents(new ATokenBlockDrop(aToken), aToken);
    }

}
