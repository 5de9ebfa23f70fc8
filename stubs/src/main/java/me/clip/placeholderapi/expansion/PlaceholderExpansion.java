// Stand-in for PlaceholderAPI: an expansion that answers the placeholders of one identifier.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public String getRequiredPlugin() {
        return null;
    }

    public boolean canRegister() {
        return true;
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /**
     * Refused when canRegister() is false or the required plug-in is not loaded.
     */
    public boolean register() {
        return canRegister()
                && (getRequiredPlugin() == null || Bukkit.getServer().getPluginManager().getPlugin(getRequiredPlugin()) != null)
                && PlaceholderAPI.register(this);
    }

}
