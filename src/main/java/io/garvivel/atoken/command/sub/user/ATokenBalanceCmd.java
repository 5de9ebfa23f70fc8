/*
 * Answers the balance subcommand for a player or the console. With no arguments it shows the
 * sender's own balance from ATokenEconomy. With one name it checks the configured balance-other
 * permission, resolves the name to an OfflinePlayer and reads that balance. ATokenEconomy takes an
 * online player's balance from the cached user, and an offline player's from MySQL or the Yaml
 * user file. Each reply is a config message with its placeholders replaced and its colour codes
 * translated by ATUtils.
 */
package io.garvivel.atoken.command.sub.user;

import io.garvivel.atoken.AToken;
import io.garvivel.atoken.framework.ATUtils;
import io.garvivel.basecommand.BaseCommand;
import io.garvivel.basecommand.CommandInfo;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

//
//  Represents the /atoken balance command
//  With no arguments, a player is shown their own balance. With a player name argument, a player or console
//  holding the balance-other permission from the config can see that player's AToken balance,
//  regardless of if the player is currently online.
//

public class ATokenBalanceCmd extends BaseCommand {

    private AToken aToken;

    public ATokenBalanceCmd(AToken aToken) {
        // Console use is allowed and the builder sets no permission, unlike the pay command; the
        // balance-other permission is checked by hand below, only for the one-argument form.
        super(CommandInfo.builder()
                .plugin(aToken)
                .command("balance")
                .commandUsageMessage("/AToken balance")
                .consoleUse(true)
                .noPermissionMessage(aToken.getATokenFile().getConfig().getString("messages.no-permission"))
                .aliases(Arrays.asList(
                        "bal", "b", "balances"
                ))
                .build());
        this.aToken = aToken;
    }

    @Override
    public void executeBoth(CommandSender sender, String[] args) {

        if(args.length == 0) {
            if(sender instanceof Player player) {

                // Send the player a message detailing their AToken balance
                player.sendMessage(ATUtils.color
                        (aToken.getATokenFile().getConfig().getString("messages.self-balance")
                                .replace("%token_balance%",
                                        ATUtils.formatNumber(aToken.getATokenEconomy().getPlayerBalance(player))))) ;

            } else {
                // The console has no balance of its own, so with no arguments it is told the
                // command is player-only.
                sender.sendMessage(ATUtils.color
                        (aToken.getATokenFile().getConfig().getString("messages.player-only-command")));
            }
        } else if(args.length == 1) {
            if(sender.hasPermission
                    (aToken.getATokenFile().getConfig().getString("permissions.balance-other"))) {
                OfflinePlayer target;

                try {
                    // If this lookup throws, the typed name is echoed in player-not-found and
                    // nothing more is done.
                    target = Bukkit.getOfflinePlayer(args[0]);
                } catch (Exception e) {
                    sender.sendMessage(ATUtils.color
                            (aToken.getATokenFile().getConfig().getString("messages.player-not-found")
                                    .replace("%name%", args[0])));
                    return;
                }

                long bal = aToken.getATokenEconomy().getPlayerBalance(target);

                // -1 is ATokenEconomy's marker for no data: no cached user for an online player,
                // no MySQL row or a failed query, or no Yaml user file.
                if(bal == -1) {
                    sender.sendMessage(ATUtils.color
                            (aToken.getATokenFile().getConfig().getString("messages.no-balance-found")
                                    .replace("%player%", target.getName())));
                } else {
                    sender.sendMessage(ATUtils.color
                            (aToken.getATokenFile().getConfig().getString("messages.other-balance")
                                    .replace("%player%", target.getName())
                                    .replace("%token_balance%", ATUtils.formatNumber(bal))));
                }
            } else {
                sender.sendMessage(ATUtils.color(getNoPermissionMessage()));
            }
        } else {
            // Two or more arguments get the usage text.
            sender.sendMessage(ATUtils.color(getCommandUsageMessage()));
        }

    }

}
