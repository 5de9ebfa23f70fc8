// Stand-in for the Bukkit server API: the server that the plug-in talks to, and a console server
// that loads every plugin.yml on the classpath as a server does, then reads one line at a time.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            print(message);
        }

        public boolean hasPermission(String node) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    /**
     * Loads the plug-ins of every plugin.yml on the classpath, with their commands and default
     * permissions, then enables them on the main thread.
     */
    public Server(File folder, PrintStream out) throws Exception {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        for (URL url : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
            PluginDescriptionFile description;
            try (InputStream in = url.openStream()) {
                description = new PluginDescriptionFile(in);
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(description);
            pluginManager.add(plugin);
            description.getCommands().forEach((name, settings) -> {
                PluginCommand command = new PluginCommand();
                commands.put(name.toLowerCase(), command);
                if (settings != null && settings.get("aliases") instanceof List<?> aliases) {
                    aliases.forEach(alias -> commands.put(alias.toString().toLowerCase(), command));
                }
            });
            description.getPermissions().forEach((node, settings) -> {
                if (settings != null && "true".equals(String.valueOf(settings.get("default")))) {
                    defaultPermissions.add(node);
                }
            });
        }
        scheduler.runAndWait(() -> pluginManager.getPlugins().forEach(JavaPlugin::onEnable));
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && server.line(line)) {
            // Each line has run, with every task it scheduled.
        }
        server.stop();
    }

    /**
     * Runs one console line on the main thread and waits until no scheduled task is pending. Returns
     * false for stop.
     */
    public boolean line(String line) throws Exception {
        String[] words = line.split(" ", 3);
        scheduler.runAndWait(() -> {
            try {
                switch (words[0]) {
                    case "join" -> {
                        Player player = new Player(words[1]);
                        players.put(words[1].toLowerCase(), player);
                        pluginManager.callEvent(new PlayerJoinEvent(player));
                    }
                    case "quit" -> {
                        pluginManager.callEvent(new PlayerQuitEvent(online(words[1])));
                        players.remove(words[1].toLowerCase());
                    }
                    case "op" -> ops.add(words[1].toLowerCase());
                    case "as" -> dispatchCommand(online(words[1]), words[2].substring(1));
                    case "tab" -> print(String.join(" ", tabComplete(online(words[1]), words[2].substring(1))));
                    case "kill" -> pluginManager.callEvent(new EntityDeathEvent(new LivingEntity(EntityType.valueOf(words[2]), online(words[1]))));
                    case "break" -> pluginManager.callEvent(new BlockBreakEvent(new Block(Material.valueOf(words[2])), online(words[1])));
                    case "papi" -> print(PlaceholderAPI.setPlaceholders(online(words[1]), words[2]));
                    case "stop" -> { }
                    default -> dispatchCommand(console, line);
                }
            } catch (Exception e) {
                print("Error: " + e);
            }
        });
        return !line.equals("stop");
    }

    /**
     * Disables the plug-ins on the main thread and ends the scheduler.
     */
    public void stop() throws Exception {
        scheduler.runAndWait(() -> pluginManager.getPlugins().forEach(JavaPlugin::onDisable));
        scheduler.shutdown();
    }

    private Player online(String name) {
        Player player = getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
            return false;
        }
        // Unlike Bukkit, this stub calls the executor directly: it does not check the permission a
        // command sets in plugin.yml, and it does not send the usage text when onCommand returns
        // false.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Prints a message without its colour codes.
     */
    public synchronized void print(String message) {
        out.println(ChatColor.stripColor(message));
        out.flush();
    }

    /**
     * The console and operators have every permission, other players the nodes granted by default.
     */
    public boolean hasPermission(Player player, String node) {
        // In this stub operators hold every node, even one whose default is false, and other
        // players only nodes whose default is true; in Bukkit a default of false is granted to no
        // one and a default of not op is granted to players who are not operators.
        return ops.contains(player.getName().toLowerCase()) || defaultPermissions.contains(node);
    }

    public File getFolder() {
        return folder;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public Player getPlayer(UUID uuid) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

}
