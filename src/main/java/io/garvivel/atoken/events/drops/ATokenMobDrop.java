package io.garvivel.atoken.events.drops;

import io.garvivel.atoken.AToken;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

//
//  Gives a player the tokens set for a mob's type under drops.mobs in the config when they kill it.
//

public class ATokenMobDrop implements Listener {

    private AToken aToken;

    public ATokenMobDrop(AToken aToken) {
        this.aToken = aToken;
    }

    /**
     * A type without an entry, an amount below 1, or a death with no killing player gives nothing.
     */
    @EventHandler
    public void onDeath(EntityDeathEvent e) {
        Player killer = e.getEntity().getKiller();
        long amount = aToken.getATokenFile().getConfig().getLong("drops.mobs." + e.getEntityType().name());

        if (killer != null && amount >= 1) {
            aToken.getATokenEconomy().addPlayerBalance(killer, amount);
        }
    }

}
