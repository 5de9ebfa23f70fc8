package io.garvivel.basecommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * A command with its sub-commands. A first argument that names a sub-command or one of its aliases,
 * in any case, runs that sub-command with the remaining arguments; otherwise the command itself
 * runs.
 */
public abstract class BaseCommand implements CommandExecutor, TabCompleter {

    private CommandInfo commandInfo;

    private List<BaseCommand> subCommands = new ArrayList<>();

    public BaseCommand(CommandInfo commandInfo) {
        this.commandInfo = commandInfo;
    }

    public void subCommand(BaseCommand subCommand) {
        subCommands.add(subCommand);
    }

    /**
     * Runs for the console, and for a player unless executePlayer is overridden.
     */
    public void executeBoth(CommandSender sender, String[] args) {
    }

    public void executePlayer(Player player, String[] args) {
        executeBoth(player, args);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        execute(sender, args);
        return true;
    }

    /**
     * The console is refused a command without console use, and any sender one whose permission
     * it lacks.
     */
    private void execute(CommandSender sender, String[] args) {
        if (args.length > 0) {
            for (BaseCommand subCommand : subCommands) {
                if (subCommand.commandInfo.getCommand().equalsIgnoreCase(args[0])
                        || subCommand.commandInfo.getAliases().stream().anyMatch(args[0]::equalsIgnoreCase)) {
                    subCommand.execute(sender, Arrays.copyOfRange(args, 1, args.length));
                    return;
                }
            }
        }

        if (!(sender instanceof Player) && !commandInfo.isConsoleUse()) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', commandInfo.getNoConsoleUsageMessage()));
        } else if (commandInfo.getPermission() != null && !sender.hasPermission(commandInfo.getPermission())) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getNoPermissionMessage()));
        } else if (sender instanceof Player player) {
            executePlayer(player, args);
        } else {
            executeBoth(sender, args);
        }
    }

    /**
     * The first argument is completed with the names of the sub-commands that start with it.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> names = new ArrayList<>();
        if (args.length == 1) {
            for (BaseCommand subCommand : subCommands) {
                if (subCommand.commandInfo.getCommand().toLowerCase().startsWith(args[0].toLowerCase())) {
                    names.add(subCommand.commandInfo.getCommand());
                }
            }
        }
        return names;
    }

    public String getCommandUsageMessage() {
        return commandInfo.getCommandUsageMessage();
    }

    public String getNoPermissionMessage() {
        return commandInfo.getNoPermissionMessage();
    }

}
