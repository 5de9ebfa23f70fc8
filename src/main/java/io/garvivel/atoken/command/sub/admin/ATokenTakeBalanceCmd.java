/*
 * Handles the admin take subcommand, which removes an amount from a player's balance through the
 * economy. The name and amount are checked as in add and set. Then hasPlayerBalance must accept
 * the amount before takePlayerBalance runs. If it does not, the sender sees the target's current
 * balance. On success, the sender sees the amount taken and an online target is told as well.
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

public class ATokenTakeBalanceCmd extends BaseCommand {

    private AToken aToken;

    public ATokenTakeBalanceCmd(AToken aToken) {

        super(
                CommandInfo
                        .builder()
                        .plugin(aToken)
                        .command("take")
                        .commandUsageMessage("/AToken take [player] [amount]")
                        .consoleUse(true)
                        .permission(aToken.getATokenFile().getConfig().getString("permissions.admin"))
                        .noPermissionMessage(aToken.getATokenFile().getConfig().getString("messages.no-permission"))
                        .aliases(
                                Arrays.asList("t", "remove", "rem")
                        )
                        .build()
        );

        this.aToken = aToken;

    }

    @Override
    public void executeBoth(CommandSender sender, String[] args) {

        // Expects the player name and then the amount, e.g. "/AToken take Alex 40"; any other
        // argument count prints the usage line.
        if (args.length == 2) {

            OfflinePlayer target;

            try {

                // The lookup returns a player for any name, so a name with no stored data, such as
                // a mistyped one, is reported as not found too.
                target = Bukkit.getOfflinePlayer(args[0]);

                // -1 from the economy means the player has no stored balance, and the command
                // stops here.
                if (aToken.getATokenEconomy().getPlayerBalance(target) == -1) {
                    sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.player-not-found").replace("%name%", args[0])));
                    return;
                }

            } catch (Exception e) {

                // Exceptions from the name lookup or the balance read are all reported as
                // player-not-found.
                sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.player-not-found").replace("%name%", args[0])));
                return;

            }

            long amount;

            try {

                // Parsing fails on text or on values past the long range, and that goes to
                // invalid-number.
                amount = Long.parseLong(args[1]);

                // The checks run in order, so "/AToken take Alex 0" stops here with
                // amount-below-one and never reaches the balance check.
                if (amount < 1) {

                    sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.amount-below-one")));
                    return;

                }

            } catch (Exception e) {

                sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.invalid-number")));
                return;

            }

            // This runs before the take, so nothing is removed when it fails. The reply fills
            // target-low-balance with the target's name and a fresh read of their balance.
            if (!aToken.getATokenEconomy().hasPlayerBalance(target, amount)) {

                sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.target-low-balance")
                        .replace("%player%", target.getName())
                        .replace("%token_balance%", ATUtils.formatNumber(aToken.getATokenEconomy().getPlayerBalance(target)))));
                return;

            }

            // Reached only after the target, the amount and the balance check have all passed.
            aToken.getATokenEconomy().takePlayerBalance(target, amount);

            sender.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.take-balance-sender")
                    .replace("%player%", target.getName())
                    .replace("%token_amount%", ATUtils.formatNumber(amount))));

            // Only an online target is messaged; getPlayer is used after isOnline confirms the
            // player is present.
            if (target.isOnline()) {

                target.getPlayer().sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.take-balance-player")
                        .replace("%token_amount%", ATUtils.formatNumber(amount))));

            }

        } else {

            sender.sendMessage(ATUtils.color(getCommandUsageMessage()));

        }

    }

}
