/*
 * Handles the admin set subcommand, which replaces a player's balance with a given amount through
 * the economy. Input is checked as in add: two arguments, a name whose balance lookup is not -1,
 * and an amount parsed as a long of at least one. On success the sender sees the name and new
 * amount, and an online target is told the amount too.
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

public class ATokenSetBalanceCmd extends BaseCommand {

    private AToken aToken;

    public ATokenSetBalanceCmd(AToken aToken) {

        super(
                CommandInfo
                        .builder()
                        .plugin(aToken)
                        .command("set")
                        .commandUsageMessage("/AToken set [player] [amount]")
                        .consoleUse(true)
                        .permission(aToken.getATokenFile().getConfig().getString("permissions.admin"))
                        .noPermissionMessage(aToken.getATokenFile().getConfig().getString("messages.no-permission"))
                        .aliases(
                                Arrays.asList("s", "set")
                        )
                        .build()
        );

        this.aToken = aToken;

    }

    @Override
    public void executeBoth(CommandSender sender, String[] args) {

        // args[0] is the player name and args[1] the new balance, so "/AToken set Steve 500" sets
        // Steve's balance to 500. Any other argument count prints the usage line.
        if (args.length == 2) {

            OfflinePlayer target;

            try {

                // The lookup returns a player for any name, so a name with no stored data, such as
                // a mistyped one, is reported as not found too.
                target = Bukkit.getOfflinePlayer(args[0]);

                // A result of -1 means the player has no stored balance, so the set is refused
                // rather than creating one.
                if (aToken.getATokenEconomy().getPlayerBalance(target) == -1) {
                    sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.player-not-found").replace("%name%", args[0])));
                    return;
                }

            } catch (Exception e) {

                // Any exception while resolving the name or reading its balance is shown as
                // player-not-found.
                sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.player-not-found").replace("%name%", args[0])));
                return;

            }

            long amount;

            try {

                // Text that is not a number, or an overflowing value, throws and is reported as
                // invalid-number.
                amount = Long.parseLong(args[1]);

                // Since values below one are refused, "/AToken set Steve 0" gets amount-below-one,
                // so this command cannot set a balance to zero.
                if (amount < 1) {

                    sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.amount-below-one")));
                    return;

                }

            } catch (Exception e) {

                sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.invalid-number")));
                return;

            }

            // The old balance is neither read nor shown; both messages carry only the amount
            // passed in.
            aToken.getATokenEconomy().setPlayerBalance(target, amount);

            sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.set-balance-sender")
                    .replace("%player%", target.getName())
                    .replace("%token_amount%", ATUtils.formatNumber(amount))));

            // Only an online target is messaged; getPlayer is called after isOnline confirms the
            // player is present.
            if (target.isOnline()) {

                target.getPlayer().sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.set-balance-player")
                        .replace("%token_amount%", ATUtils.formatNumber(amount))));

            }


        } else {

            sender.sendMessage(ATUtils.color(getCommandUsageMessage()));

        }

    }

}
