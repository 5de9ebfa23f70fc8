/*
 * Starts the plugin on enable. It loads the config file and reads the MySQL flag from it, and
 * opens a database only when that flag is set. It then builds the user manager, economy, event
 * listener and command tree, and registers a placeholder expansion if PlaceholderAPI is loaded. A
 * static instance and getters let other classes reach these shared objects. On disable, the
 * database connection is closed only under the same flag, and the static instance is cleared.
 */
package io.garvivel.atoken;

import io.garvivel.atoken.command.ATokenCommand;
import io.garvivel.atoken.events.AtokenEvents;
import io.garvivel.atoken.framework.ATokenDatabase;
import io.garvivel.atoken.framework.ATokenEconomy;
import io.garvivel.atoken.framework.ATokenFile;
import io.garvivel.atoken.framework.ATokenPlaceholder;
import io.garvivel.atoken.user.ATokenUserManager;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public final class AToken extends JavaPlugin {

    /**
     * Set at the start of onEnable and nulled in onDisable, so getInst returns null before the
     * plugin is enabled and after it is disabled.
     */
    private static AToken inst;

    /**
     * Public static copy of settings.mysql. It decides whether aTokenDatabase is created; that
     * field stays null when the flag is false.
     */
    public static boolean ATOKEN_MYSQL = false;

    private ATokenFile aTokenFile;

    private ATokenDatabase aTokenDatabase;

    private ATokenUserManager atokenUserManager;

    private ATokenEconomy aTokenEconomy;

    @Override
    public void onEnable() {

        this.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&6[ AToken ] AToken is now enabling. Plugin developed by ExampleDev#0000."));

        inst = this;

        // Must come first: the flag below reads this file's config, and so do the admin subcommand
        // constructors.
        aTokenFile = new ATokenFile(this);

        ATOKEN_MYSQL = aTokenFile.getConfig().getBoolean("settings.mysql");

        if (ATOKEN_MYSQL) {
            aTokenDatabase = new ATokenDatabase(this);
        }

        atokenUserManager = new ATokenUserManager(this);

        aTokenEconomy = new ATokenEconomy(this);

        new AtokenEvents(this);

        new ATokenCommand(this);

        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // Registered only when a plugin named PlaceholderAPI is loaded on the server.
            new ATokenPlaceholder().register();
        }

        this.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&6[ AToken ] AToken has finished enabling. Plugin developed by ExampleDev#0000."));

    }

    @Override
    public void onDisable() {

        this.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&6[ AToken ] AToken is now disabling. Plugin developed by ExampleDev#0000."));

        // Mirrors the check in onEnable, because aTokenDatabase was only created when the flag was
        // true.
        if (ATOKEN_MYSQL) {
            aTokenDatabase.closeConnection();
        }

        inst = null;

        this.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&6[ AToken ] AToken has finished disabling. Plugin developed by ExampleDev#0000."));

    }

    public static AToken getInst() {
        return inst;
    }

    public ATokenFile getATokenFile() {
        return aTokenFile;
    }

    public ATokenDatabase getATokenDatabase() {
        return aTokenDatabase;
    }

    public ATokenUserManager getAtokenUserManager() {
        return atokenUserManager;
    }

    public ATokenEconomy getATokenEconomy() {
        return aTokenEconomy;
    }

}
