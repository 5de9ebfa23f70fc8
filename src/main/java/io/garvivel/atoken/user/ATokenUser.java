/*
 * Holds one player's token balance in memory and stores it either in a MySQL table or in a
 * per-player YAML file, depending on the AToken.ATOKEN_MYSQL flag. In MySQL mode the constructor
 * schedules two main-thread tasks 5 ticks out: the first inserts a row with the starting balance
 * when none exists, and the second reads the balance and marks the user loaded. In YAML mode a
 * missing file is created with the starting balance and then read synchronously. Callers change
 * the value with setBalance and persist it with save(); getFile and getData return null in MySQL
 * mode.
 */
package io.garvivel.atoken.user;

import io.garvivel.atoken.AToken;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ATokenUser {

    private AToken aToken;
    private Player player;
    private File file;
    private YamlConfiguration data;
    private long balance;
    /**
     * Set only after a successful MySQL balance read; the YAML path never sets it, and save()
     * ignores it there.
     */
    private boolean loaded;

    public ATokenUser(AToken aToken, Player player) {
        this.aToken = aToken;
        this.player = player;

        if (AToken.ATOKEN_MYSQL) {
            // Row lookup uses the player's UUID as key, and the table name comes from
            // mysql.tables.user in Database.yml.
            aToken.getServer().getScheduler().runTaskLater(aToken, ()->{
                try (PreparedStatement statement = aToken.getATokenDatabase().getConnection().prepareStatement("SELECT * FROM "+ aToken.getATokenFile().getDatabase().getString("mysql.tables.user")+" WHERE player_uuid='"+player.getUniqueId().toString()+"';");
                     ResultSet res = statement.executeQuery()) {
                    // Only a player with no row gets an insert, so a returning player's stored
                    // balance is left as it is.
                    if(!res.next()) {
                        try (PreparedStatement statement2 = aToken.getATokenDatabase().getConnection().prepareStatement("INSERT INTO "+aToken.getATokenFile().getDatabase().getString("mysql.tables.user")+" (player_uuid, player_name, player_balance) VALUES (?,?,?)")) {
                            statement2.setString(1,player.getUniqueId().toString());
                            statement2.setString(2,player.getName());
                            // Starting balance comes from settings.balance-starting in Config.yml;
                            // if the key is absent, getLong gives 0.
                            statement2.setLong(3,aToken.getATokenFile().getConfig().getLong("settings.balance-starting"));
                            statement2.executeUpdate();
                        }
                    }
                }catch (SQLException e) {
                    e.printStackTrace();
                }
            },5);
        }else {
            this.file = new File(aToken.getATokenFile().getUserFolder(), player.getUniqueId().toString() + ".yml");
            // An existing file is not rewritten here; its stored values are loaded further down.
            if (!this.file.exists()) {
                try {
                    // If creation or the first save throws, the exception is only printed, and the
                    // later load gives balance 0 when no balance key was written.
                    this.file.createNewFile();
                    this.data = YamlConfiguration.loadConfiguration(file);
                    this.data.set("uuid", player.getUniqueId().toString());
                    this.data.set("name", player.getName());
                    this.data.set("balance", aToken.getATokenFile().getConfig().getLong("settings.balance-starting"));
                    this.data.save(file);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (AToken.ATOKEN_MYSQL) {
            // Runs on the main thread 5 ticks later, right after the insert above, which was
            // scheduled first for the same tick. getBalance() returns 0 until then, and a missing
            // row also gives 0. save() writes nothing until this read has succeeded.
            aToken.getServer().getScheduler().runTaskLater(aToken, ()->{
                try (PreparedStatement statement = aToken.getATokenDatabase().getConnection().prepareStatement("SELECT * FROM "+ aToken.getATokenFile().getDatabase().getString("mysql.tables.user")+" WHERE player_uuid='"+player.getUniqueId().toString()+"';");
                     ResultSet result = statement.executeQuery()) {
                    this.balance = result.next() ? result.getLong("player_balance") : 0;
                    this.loaded = true;
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            },5);
        }else {
            // The file is read again even when it was just written, so data holds what is on disk;
            // a missing balance key reads as 0.
            this.data = YamlConfiguration.loadConfiguration(file);
            this.balance = this.data.getLong("balance");
        }
    }

    /**
     * The MySQL task reads the balance field when it runs, not when save() is called, and updates
     * only player_balance. Before the join read has loaded the stored balance, MySQL is not
     * written, so a failed or pending read never writes 0 over it. The YAML branch also rewrites
     * uuid and name, so a changed player name is stored.
     */
    public void save() {
        try {

            if (AToken.ATOKEN_MYSQL) {
                if (!loaded) return;
                aToken.getServer().getScheduler().runTaskAsynchronously(aToken, () -> {
                    try (PreparedStatement statement = aToken.getATokenDatabase().getConnection().prepareStatement("UPDATE " + aToken.getATokenFile().getDatabase().getString("mysql.tables.user") + " SET player_balance=? WHERE player_uuid='" + player.getUniqueId().toString() + "';")) {
                        statement.setLong(1,balance);
                        statement.executeUpdate();
                    } catch (SQLException throwables) {
                        throwables.printStackTrace();
                    }
                });
            }else {
                this.data.set("uuid", player.getUniqueId().toString());
                this.data.set("name", player.getName());
                this.data.set("balance",balance);
                this.data.save(file);
            }

        } catch (IOException ex) {
            // Only the YAML save can throw IOException here; SQL errors are printed inside the
            // async task.
            ex.printStackTrace();
        }
    }

    public Player getPlayer() {
        return player;
    }

    public File getFile() {
        return file;
    }

    public YamlConfiguration getData() {
        return data;
    }

    public long getBalance() {
        return balance;
    }

    /**
     * Any long is accepted, including negatives, and it is stored on the next save().
     */
    public void setBalance(long balance) {
        this.balance = balance;
    }
}
