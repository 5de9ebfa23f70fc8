package io.garvivel.atoken.events.drops;

import io.garvivel.atoken.AToken;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

//
//  Gives a player the tokens set for a block's material under drops.blocks in the config when they
//  break it.
//

public class ATokenBlockDrop implements Listener {

    private AToken aToken;

    public ATokenBlockDrop(AToken aToken) {
        this.aToken = aToken;
    }

    /**
     * A material without an entry or an amount below 1 gives nothing.
     */
    @EventHandler
    public void onBreak(BlockBreakEvent e) {
        long amount = aToken.getATokenFile().getConfig().getLong("drops.blocks." + e.getBlock().getType().name());

        if (amount >= 1) {
            aToken.getATokenEconomy().addPlayerBalance(e.getPlayer(), amount);
        }
    }

}
