/*
 * Creates the plugin's data folder, a Users subfolder and the files Config.yml and Database.yml,
 * copying each bundled resource only when the file is missing so existing files are kept. Both
 * files are loaded into in-memory YAML configurations that callers read through the getters;
 * save() writes both back and reload() replaces both from disk.
 */
package io.garvivel.atoken.framework;

import io.garvivel.atoken.AToken;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

public class ATokenFile {

    private File userFolder, configF, databaseF;
    private YamlConfiguration config, database;

    public ATokenFile(AToken aToken) {
        File mainFolder = aToken.getDataFolder();
        if (!mainFolder.exists()) {
            mainFolder.mkdirs();
        }
        this.userFolder = new File(mainFolder + File.separator + "Users");
        if (!userFolder.exists()) {
            userFolder.mkdirs();
        }
        this.configF = new File(mainFolder,"Config.yml");
        if(!configF.exists()) {
            aToken.saveResource("Config.yml",false);
        }
        this.config = YamlConfiguration.loadConfiguration(configF);
        this.databaseF = new File(mainFolder,"Database.yml");
        if(!databaseF.exists()) {
            aToken.saveResource("Database.yml",false);
        }
        this.database = YamlConfiguration.loadConfiguration(databaseF);
    }

    public void save() {
        try {
            // If the first save throws, the database file is not saved, and the exception is only
            // printed.
            config.save(configF);
            database.save(databaseF);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void reload() {
        // Unsaved in-memory changes are dropped, and references taken earlier from the getters
        // still point at the old objects.
        config = YamlConfiguration.loadConfiguration(configF);
        database = YamlConfiguration.loadConfiguration(databaseF);
    }

    public File getUserFolder() {
        return userFolder;
    }

    public YamlConfiguration getConfig() {
        return config;
    }

    public YamlConfiguration getDatabase() {
        return database;
    }
}
