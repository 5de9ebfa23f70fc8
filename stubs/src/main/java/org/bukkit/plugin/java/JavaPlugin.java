// Stand-in for the Bukkit server API: the base of a plug-in, given its plugin.yml by the console
// server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

    private PluginDescriptionFile description;

    public void init(PluginDescriptionFile description) {
        this.description = description;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    /**
     * plugins/NAME in the server's folder.
     */
    public File getDataFolder() {
        return new File(new File(getServer().getFolder(), "plugins"), description.getName());
    }

    /**
     * Copies the bundled resource into the data folder, over an existing file only when replace is
     * true.
     */
    public void saveResource(String path, boolean replace) {
        File target = new File(getDataFolder(), path);
        if (target.exists() && !replace) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalArgumentException("No bundled resource " + path);
            }
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
