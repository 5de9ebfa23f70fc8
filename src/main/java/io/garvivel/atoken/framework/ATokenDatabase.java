package io.garvivel.atoken.framework;

import com.zaxxer.hikari.HikariDataSource;

import io.garvivel.atoken.AToken;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

//
//  MySQL Database Manager for Atoken.
//  Current tables within the MySQL Database:
//  user :  player_uuid (the uuid of the player) - VARCHAR(38) that is not null
//          player_name (the name of the player) - VARCHAR(16) that is not null
//          player_balance (the balance of the player) - BIGINT(19) that is not null
//

public class ATokenDatabase {

    private AToken aToken;

    private HikariDataSource hikariDataSource;
    private Connection connection;

    private String host, username, password, database;
    private int port, poolSize;

    public ATokenDatabase(AToken aToken) {
        this.aToken = aToken;

        // Read the MySQL settings from the AToken database file.
        YamlConfiguration df = aToken.getATokenFile().getDatabase();

        // These are read before the MySQL check, so the fields are filled even when MySQL is off.
        host = df.getString("mysql.host");
        username = df.getString("mysql.username");
        password = df.getString("mysql.password");
        database = df.getString("mysql.database");
        port = df.getInt("mysql.port");
        poolSize = df.getInt("mysql.pool-size");

        // Skip the MySQL setup if MySQL is disabled. If AToken cannot set up MySQL below, it will disable it
        // and user data is stored in Yaml files instead.
        if (!AToken.ATOKEN_MYSQL) return;

        // Creates the HikariDataSource based on the database config values
        try {
            // Any failure building the data source lands in the catch, which turns MySQL off.
            hikariDataSource = new HikariDataSource();
            hikariDataSource.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + database + "?autoReconnect=true");
            hikariDataSource.setUsername(username);
            hikariDataSource.setPassword(password);
            hikariDataSource.setMaximumPoolSize(poolSize);

            Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',
                    "&a[ AToken ] Successfully created HikariCP Data Source."));
        } catch(Exception e) {
            // Saving settings.mysql as false keeps the Yaml fallback after a restart. Clearing the
            // static flag switches the running economy to Yaml storage at once.
            aToken.getATokenFile().getConfig().set("settings.mysql", false);
            aToken.getATokenFile().save();
            AToken.ATOKEN_MYSQL = false;
            Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',
                    "&c[ AToken ] ATokenDatabase encountered an error during MySQL setup. " +
                            "Could not establish HikariCP data source. " +
                            "The MySQL database setting and usage has been disabled. " +
                            "Please contact ExampleDev#0000 on discord."));
            e.printStackTrace();
        }

        // createConnection checks the flag itself, so it is skipped when the data source failed
        // above.
        createConnection();

        // This is checked again because createConnection clears the flag on failure, which leaves
        // connection unset.
        if(AToken.ATOKEN_MYSQL) {
            PreparedStatement statement = null;

            // Creation of user table
            try {
                // The table name is taken from mysql.tables.user in the database file. A UUID
                // string is 36 characters and fits VARCHAR(38). The UUID is the primary key, so
                // each player has at most one row.
                statement = connection.prepareStatement("CREATE TABLE IF NOT EXISTS " + df.getString("mysql.tables.user") + " " +
                        "(player_uuid VARCHAR(38) NOT NULL PRIMARY KEY," +
                        "player_name VARCHAR(16) NOT NULL," +
                        "player_balance BIGINT(19) NOT NULL) ENGINE = InnoDB;");
                statement.executeUpdate();

                Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&a[ AToken ] Successfully completed MySQL user table check."));
            } catch (SQLException e) {
                aToken.getATokenFile().getConfig().set("settings.mysql", false);
                aToken.getATokenFile().save();
                AToken.ATOKEN_MYSQL = false;
                Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&c[ AToken ] ATokenDatabase encountered an error during MySQL setup. " +
                                "Error conducting user table check & creation. " +
                                "The MySQL database setting and usage has been disabled. " +
                                "Please contact ExampleDev#0000 on discord."));
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores one connection from the pool, and every economy query uses it through getConnection.
     * On failure, MySQL is turned off in memory and in the config.
     */
    public void createConnection() {
        if (!AToken.ATOKEN_MYSQL) return;
        try {
            connection = hikariDataSource.getConnection();
            Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',
                    "&a[ AToken ] Successfully created MySQL Database Connection to: " + host + ":" + port +
                            ". Database: " + database));
        } catch (SQLException e) {
            aToken.getATokenFile().getConfig().set("settings.mysql", false);
            aToken.getATokenFile().save();
            AToken.ATOKEN_MYSQL = false;
            Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',
                    "&c[ AToken ] ATokenDatabase encountered an error during MySQL setup. " +
                            "Could not establish a database connection. " +
                            "The MySQL database setting and usage has been disabled. " +
                            "Please contact ExampleDev#0000 on discord."));
            e.printStackTrace();
        }
    }

    public void closeConnection() {
        try {
            // hikariDataSource stays null when MySQL was off at startup, so nothing is closed
            // then. The stored connection goes back to the pool, which then closes it.
            if (hikariDataSource != null && connection != null) {
                connection.close();
                hikariDataSource.close();
            }
        } catch (SQLException e) {
            // A close failure also saves settings.mysql as false, so the next startup uses Yaml
            // files.
            aToken.getATokenFile().getConfig().set("settings.mysql", false);
            aToken.getATokenFile().save();
            AToken.ATOKEN_MYSQL = false;
            Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',
                    "&c[ AToken ] ATokenDatabase encountered an error during MySQL setup. " +
                            "Error closing connection to the data source. " +
                            "The MySQL database setting and usage has been disabled. " +
                            "Please contact ExampleDev#0000 on discord."));
            e.printStackTrace();
        }
    }

    /**
     * This is null when MySQL is off or no connection was made. The economy only calls it while
     * AToken.ATOKEN_MYSQL is true.
     */
    public Connection getConnection() {
        return connection;
    }

}
