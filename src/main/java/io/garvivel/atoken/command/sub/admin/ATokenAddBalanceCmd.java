/*
 * Handles the admin add subcommand, which credits a whole amount to a named player's balance
 * through the economy. The name is resolved to an offline player and refused when the economy
 * returns -1 for it. The amount must parse as a long of at least one. After the credit, the sender
 * sees the name and amount, and the target is messaged too if online.
 */
package io.garvivel.atoken.command.sub.admin;

import io.garvivel.atoken.AToken;
import io.garvivel.atoken.framework.ATUtils;
import io.garvivel.basecommand.BaseCommand;
import io.garvivel.basecommand.CommandInfo;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class ATokenAddBalanceCmd extends BaseCommand {

    private AToken aToken;

    public ATokenAddBalanceCmd(AToken aToken) {

        super(
                CommandInfo
                        .builder()
                        .plugin(aToken)
                        .command("add")
                        .commandUsageMessage("/AToken add [player] [amount]")
                        .consoleUse(true)
                        .permission(aToken.getATokenFile().getConfig().getString("permissions.admin"))
                        .noPermissionMessage(aToken.getATokenFile().getConfig().getString("messages.no-permission"))
                        .aliases(
                                Arrays.asList("a", "give", "g")
                        )
                        .build()
        );

        this.aToken = aToken;

    }

    @Override
    public void executeBoth(CommandSender sender, String[] args) {

        // Needs exactly the player name and then the amount, e.g. "/AToken add Steve 250" gives
        // args ["Steve", "250"]. Any other count prints the usage line.
        if (args.length == 2) {

            OfflinePlayer target;

            try {

                // The lookup returns a player for any name, so a name with no stored data, such as
                // a mistyped one, is reported as not found too.
                target = Bukkit.getOfflinePlayer(args[0]);

                // -1 is the economy's marker for a player with no stored balance, so no credit is
                // made.
                if (aToken.getATokenEconomy().getPlayerBalance(target) == -1) {
                    sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.player-not-found").replace("%name%", args[0])));
                    return;
                }

            } catch (Exception e) {

                // Any exception while resolving the name or reading its balance is reported the
                // same way as an unknown name.
                sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.player-not-found").replace("%name%", args[0])));
                return;

            }

            long amount;

            try {

                // Text that is not a number, or a value outside the long range such as
                // 9223372036854775808, throws and is reported as invalid-number.
                amount = Long.parseLong(args[1]);

                // Zero and negative values, such as "0" or "-5", are refused here before any
                // balance changes.
                if (amount < 1) {

                    sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.amount-below-one")));
                    return;

                }

            } catch (Exception e) {

                sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.invalid-number")));
                return;

            }

            // The credit happens before either message, so both messages report a change already
            // made.
            aToken.getATokenEconomy().addPlayerBalance(target, amount);

            sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.add-balance-sender")
                                                        .replace("%player%", target.getName())
                                                        .replace("%token_amount%", ATUtils.formatNumber(amount))));

            // An offline target gets no notice; getPlayer is only called after isOnline confirms
            // the player is on the server.
            if (target.isOnline()) {

                target.getPlayer().sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.add-balance-player")
                        .replace("%token_amount%", ATUtils.formatNumber(amount))));

            }


        } else {

            sender.sendMessage(ATUtils.color(getCommandUsageMessage()));

        }

    }

}
