/*
 * Registers the root /AToken command with its aliases and binds it as both executor and tab
 * completer. It then attaches six subcommands: balance, pay, shop, and the admin set, add and
 * take. When the root is run with no subcommand, a player sees their own formatted balance and any
 * other sender gets the player-only message.
 */
package io.garvivel.atoken.command;

import io.garvivel.atoken.AToken;
import io.garvivel.atoken.command.sub.admin.ATokenAddBalanceCmd;
import io.garvivel.atoken.command.sub.admin.ATokenSetBalanceCmd;
import io.garvivel.atoken.command.sub.admin.ATokenTakeBalanceCmd;
import io.garvivel.atoken.command.sub.user.ATokenBalanceCmd;
import io.garvivel.atoken.command.sub.user.ATokenPayCmd;
import io.garvivel.atoken.command.sub.user.ATokenShopCmd;
import io.garvivel.atoken.framework.ATUtils;
import io.garvivel.basecommand.BaseCommand;
import io.garvivel.basecommand.CommandInfo;

import java.util.Arrays;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;

public class ATokenCommand extends BaseCommand {

    private AToken aToken;

    public ATokenCommand(AToken aToken) {

        super(
                CommandInfo
                        .builder()
                        .plugin(aToken)
                        .command("AToken")
                        .commandUsageMessage("/AToken")
                        .consoleUse(true)
                        .aliases(
                                Arrays.asList("atoken", "atokens", "atok", "token", "tokens", "tok")
                        )
                        .build()

        );

        this.aToken = aToken;

        // Looked up under the same name passed to the builder, then bound to this object for both
        // running the command and tab completion.
        PluginCommand command = aToken.getServer().getPluginCommand("AToken");
        assert command != null;
        command.setExecutor(this);
        command.setTabCompleter(this);

        subCommand(new ATokenBalanceCmd(aToken));
        subCommand(new ATokenPayCmd(aToken));
        subCommand(new ATokenShopCmd(aToken));
        subCommand(new ATokenSetBalanceCmd(aToken));
        subCommand(new ATokenAddBalanceCmd(aToken));
        subCommand(new ATokenTakeBalanceCmd(aToken));

    }

    @Override
    public void executeBoth(CommandSender sender, String[] args) {

        // Only a Player has a balance to show here; any other sender, such as the console, falls
        // to the else branch.
        if (sender instanceof Player player) {

            // %token_balance% in the configured message is replaced with the player's balance,
            // passed through formatNumber, before color codes are translated.
            player.sendMessage(ATUtils.color(
                    aToken.getATokenFile().getConfig().getString("messages.self-balance").replace("%token_balance%", ATUtils.formatNumber(aToken.getATokenEconomy().getPlayerBalance(player)))
            ));

        } else {

            sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.player-only-command")));

        }

    }

}
