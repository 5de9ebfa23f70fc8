/*
 * Registers a PlaceholderAPI expansion named AToken whose balance placeholder resolves to the
 * requesting player's formatted token balance, read from the plugin's economy.
 */
package io.garvivel.atoken.framework;

import io.garvivel.atoken.AToken;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public class ATokenPlaceholder extends PlaceholderExpansion {

    private AToken plugin;

    @Override
    public boolean canRegister(){
        // Caches the plugin instance, and refuses registration while the main plugin instance is
        // null.
        plugin = AToken.getInst();
        return plugin != null;
    }

    public String getAuthor(){
        return "TokenDev";
    }

    public String getIdentifier(){
        return "AToken";
    }

    public String getRequiredPlugin(){
        return null;
    }

    public String getVersion() {
        // Falls back to a fixed version string when the plugin instance is absent.
        return AToken.getInst() != null ? AToken.getInst().getDescription().getVersion() : "0.0.4";
    }

    public String onPlaceholderRequest(Player player, String identifier){
        // Requests without a player, and any identifier other than balance, yield an empty string.
        if (player == null) {
            return "";
        }
        if (identifier.equals("balance")){
            return ATUtils.formatNumber(AToken.getInst().getATokenEconomy().getPlayerBalance(player));
        }
        return "";
    }
}
