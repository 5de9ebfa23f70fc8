package io.garvivel.basecommand;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The settings of one command or sub-command, made with CommandInfo.builder(). Without a
 * permission every sender may run it.
 */
@Getter
@Builder
public class CommandInfo {

    private JavaPlugin plugin;

    private String command;

    private String commandUsageMessage;

    private boolean consoleUse;

    private String permission;

    private String noPermissionMessage;

    private String noConsoleUsageMessage;

    private List<String> aliases;

}
