package io.garvivel.atoken.framework;

import io.garvivel.atoken.AToken;
import io.garvivel.atoken.user.ATokenUser;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;

//
//  AToken's Economy Manager. All the methods used for checking, adding & removing a player's
//  AToken balance are located in this class. Whenever these methods are used,
//  we first check if the player is online or not.
//
//  -- IF THE PLAYER BALANCE METHODS ARE USED ON AN OFFLINE PLAYER --
//  If MySQL is enabled, we conduct a MySQL query to see if the user exists within the database (fetch);
//  otherwise the player's Yaml user file is used. If the user data cannot be found,
//  we will return -1 or false depending on the method used.
//
//  -- IF THE PLAYER BALANCE METHODS ARE USED ON AN ONLINE PLAYER --
//  If the player is online, we look up their cached ATokenUser in the AToken user manager and
//  modify its balance. If no cached user is found, -1 or false is returned depending on the method used.
//

public class ATokenEconomy {

    private AToken aToken;

    public ATokenEconomy(AToken aToken) {
        this.aToken = aToken;
    }

    /**
     * Returns -1 when no data exists: an online player with no cached user, no MySQL row, or no
     * Yaml file.
     */
    public long getPlayerBalance(OfflinePlayer player) {

        // Online players are read only from the cached ATokenUser, never from MySQL or the file.
        if(player.isOnline()) {
            ATokenUser user = aToken.getAtokenUserManager().getUser(player.getPlayer());

            if(user != null) {
                return user.getBalance();
            } else {
                return -1;
            }
        } else {
            // Check if MySQL is enabled or disabled
            if(AToken.ATOKEN_MYSQL) {
                // This stays -1 when no row matches or the query throws.
                long balance = -1;

                try (PreparedStatement statement = aToken.getATokenDatabase().getConnection().prepareStatement
                            ("SELECT * FROM " + aToken.getATokenFile().getDatabase().getString("mysql.tables.user")
                                    + " WHERE player_uuid='" + player.getUniqueId().toString() + "';");
                     ResultSet res = statement.executeQuery()) {

                    if(res.next()) {
                        balance = res.getLong("player_balance");
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }

                return balance;
            } else {
                // The user file is named by the player's UUID string plus .yml, as ATokenUser
                // writes it, inside the user folder.
                File file = new File(aToken.getATokenFile().getUserFolder(), player.getUniqueId().toString() + ".yml");

                if (!file.exists()) {
                    return -1;
                }

                YamlConfiguration data = YamlConfiguration.loadConfiguration(file);

                // A file without a balance key reads as 0, not -1.
                return data.getLong("balance");
            }
        }

    }

    /**
     * The comparison includes equality: a balance of 100 covers an amount of 100. With no data the
     * result is false.
     */
    public boolean hasPlayerBalance(OfflinePlayer player, long amount) {

        if(player.isOnline()) {
            ATokenUser user = aToken.getAtokenUserManager().getUser(player.getPlayer());

            if(user != null) {
                return user.getBalance() >= amount;
            } else {
                return false;
            }
        } else {
            // Check if MySQL is enabled or disabled
            if(AToken.ATOKEN_MYSQL) {
                long balance = -1;

                try (PreparedStatement statement = aToken.getATokenDatabase().getConnection().prepareStatement
                            ("SELECT * FROM " + aToken.getATokenFile().getDatabase().getString("mysql.tables.user")
                                    + " WHERE player_uuid='" + player.getUniqueId().toString() + "';");
                     ResultSet res = statement.executeQuery()) {

                    if(res.next()) {
                        balance = res.getLong("player_balance");
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }

                // With no row the balance stays -1, so the check fails for any amount of 0 or
                // more.
                return balance >= amount;
            } else {
                File file = new File(aToken.getATokenFile().getUserFolder(), player.getUniqueId().toString() + ".yml");
                if (!file.exists()) {
                    return false;
                }

                YamlConfiguration data = YamlConfiguration.loadConfiguration(file);

                return data.getLong("balance") >= amount;
            }
        }

    }

    /**
     * Adds on top of the stored balance. An online player with no cached user and an offline
     * player with no row or file are left unchanged, and no record is created. On the MySQL path
     * this returns before the update is written.
     */
    public void addPlayerBalance(OfflinePlayer player, long amount) {

        if(player.isOnline()) {
            ATokenUser user = aToken.getAtokenUserManager().getUser(player.getPlayer());

            if(user != null) {
                user.setBalance(user.getBalance() + amount);
            }
        } else {
            // Check if MySQL is enabled or disabled

            if(AToken.ATOKEN_MYSQL) {

                // The select runs off the main server thread. The update runs in a second async
                // task 5 ticks later, about 0.25 s at 20 ticks per second, if the select found a
                // row.
                aToken.getServer().getScheduler().runTaskAsynchronously(aToken, ()-> {
                    try {
                        PreparedStatement select = aToken.getATokenDatabase().getConnection().prepareStatement
                                ("SELECT * FROM " + aToken.getATokenFile().getDatabase().getString("mysql.tables.user")
                                        + " WHERE player_uuid='" + player.getUniqueId().toString() + "';");
                        ResultSet selectRes = select.executeQuery();

                        aToken.getServer().getScheduler().runTaskLaterAsynchronously(aToken, ()-> {
                            try (select) {
                                // With no matching row, nothing is written.
                                if(selectRes.next()) {
                                    // The database adds the amount to the balance it holds at the
                                    // update, so changes made in between are kept. For example, a
                                    // stored 200 plus an amount of 50 writes 250.
                                    try (PreparedStatement statement = aToken.getATokenDatabase().getConnection().prepareStatement
                                            ("UPDATE " + aToken.getATokenFile().getDatabase().getString("mysql.tables.user")
                                                    + " SET player_balance=player_balance+? WHERE player_uuid='" + player.getUniqueId().toString() + "';")) {

                                        statement.setLong(1, amount);
                                        statement.executeUpdate();
                                    }
                                }

                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }, 5l);

                    } catch (SQLException throwables) {
                        throwables.printStackTrace();
                    }
                });
            } else {
                File file = new File(aToken.getATokenFile().getUserFolder(), player.getUniqueId().toString() + ".yml");

                if (!file.exists()) {
                    return;
                }

                YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
                // A missing balance key counts as 0, so the result is just the amount.
                data.set("balance", data.getLong("balance") + amount);

                try {
                    data.save(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * The result is clamped at 0 on every path. For example, a balance of 30 minus 50 stores 0,
     * not -20. A player with no cached user, row or file is left unchanged.
     */
    public void takePlayerBalance(OfflinePlayer player, long amount) {

        if(player.isOnline()) {
            ATokenUser user = aToken.getAtokenUserManager().getUser(player.getPlayer());

            if(user != null) {
                user.setBalance(Math.max((user.getBalance() - amount), 0));
            }
        } else {
            // Check if MySQL is enabled or disabled
            if(AToken.ATOKEN_MYSQL) {

                // The steps are the same as in addPlayerBalance: the select runs async, then the
                // update follows 5 ticks later.
                aToken.getServer().getScheduler().runTaskAsynchronously(aToken, ()-> {
                    try {
                        PreparedStatement select = aToken.getATokenDatabase().getConnection().prepareStatement
                                ("SELECT * FROM " + aToken.getATokenFile().getDatabase().getString("mysql.tables.user")
                                        + " WHERE player_uuid='" + player.getUniqueId().toString() + "';");
                        ResultSet selectRes = select.executeQuery();

                        aToken.getServer().getScheduler().runTaskLaterAsynchronously(aToken, ()-> {
                            try (select) {
                                if(selectRes.next()) {
                                    // The database takes the amount from the balance it holds at
                                    // the update. For example, a stored 200 minus 50 writes 150,
                                    // and a stored 40 minus 50 writes 0.
                                    try (PreparedStatement statement = aToken.getATokenDatabase().getConnection().prepareStatement
                                            ("UPDATE " + aToken.getATokenFile().getDatabase().getString("mysql.tables.user")
                                                    + " SET player_balance=GREATEST(player_balance-?,0) WHERE player_uuid='" + player.getUniqueId().toString() + "';")) {

                                        statement.setLong(1, amount);
                                        statement.executeUpdate();
                                    }
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }, 5l);

                    } catch (SQLException throwables) {
                        throwables.printStackTrace();
                    }
                });

            } else {
                File file = new File(aToken.getATokenFile().getUserFolder(), player.getUniqueId().toString() + ".yml");

                if (!file.exists()) {
                    return;
                }

                YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
                // A missing balance key counts as 0, so the result here is 0.
                data.set("balance", Math.max((data.getLong("balance") - amount), 0));

                try {
                    data.save(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Replaces the balance without reading the old value and without the 0 clamp used by
     * takePlayerBalance. A player with no cached user, row or file is left unchanged.
     */
    public void setPlayerBalance(OfflinePlayer player, long amount) {

        if(player.isOnline()) {
            ATokenUser user = aToken.getAtokenUserManager().getUser(player.getPlayer());

            if(user != null) {
                user.setBalance(amount);
            }
        } else {
            // Check if MySQL is enabled or disabled
            if(AToken.ATOKEN_MYSQL) {

                aToken.getServer().getScheduler().runTaskAsynchronously(aToken, ()-> {
                    try {
                        // The select only confirms that a row exists. Its balance is not read, and
                        // with no row nothing is inserted.
                        PreparedStatement select = aToken.getATokenDatabase().getConnection().prepareStatement
                                ("SELECT * FROM " + aToken.getATokenFile().getDatabase().getString("mysql.tables.user")
                                        + " WHERE player_uuid='" + player.getUniqueId().toString() + "';");
                        ResultSet selectRes = select.executeQuery();

                        aToken.getServer().getScheduler().runTaskLaterAsynchronously(aToken, ()-> {
                            try (select) {
                                if(selectRes.next()) {
                                    try (PreparedStatement statement = aToken.getATokenDatabase().getConnection().prepareStatement
                                            ("UPDATE " + aToken.getATokenFile().getDatabase().getString("mysql.tables.user")
                                                    + " SET player_balance=? WHERE player_uuid='" + player.getUniqueId().toString() + "';")) {

                                        statement.setLong(1, amount);
                                        statement.executeUpdate();
                                    }
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }, 5l);

                    } catch (SQLException throwables) {
                        throwables.printStackTrace();
                    }
                });
            } else {
                File file = new File(aToken.getATokenFile().getUserFolder(), player.getUniqueId().toString() + ".yml");

                if (!file.exists()) {
                    // No user file is created for a player without one.
                    return;
                }

                YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
                data.set("balance", amount);

                try {
                    data.save(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
