/*
 * Moves tokens from the sending player to a named player when the pay setting is enabled. It
 * checks in order that the target has data, that the amount parses to a long of at least 1, and
 * that the sender holds enough. Each failed check sends one config message and stops. A payment
 * then debits the sender and credits the target through ATokenEconomy, and messages the sender,
 * and also the target if online.
 */
package io.garvivel.atoken.command.sub.user;

import io.garvivel.atoken.AToken;
import io.garvivel.atoken.framework.ATUtils;
import io.garvivel.basecommand.BaseCommand;
import io.garvivel.basecommand.CommandInfo;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

//
//  Represents the /atoken pay command
//

public class ATokenPayCmd extends BaseCommand {

    private AToken aToken;

    public ATokenPayCmd(AToken aToken) {
        // consoleUse is false with a player-only message, and the token-pay permission read from
        // the config is required.
        super(CommandInfo.builder()
                .plugin(aToken)
                .command("pay")
                .commandUsageMessage("/AToken pay [player] [amount]")
                .consoleUse(false)
                .permission(aToken.getATokenFile().getConfig().getString("permissions.token-pay"))
                .noConsoleUsageMessage(aToken.getATokenFile().getConfig().getString("messages.player-only-command"))
                .noPermissionMessage(aToken.getATokenFile().getConfig().getString("messages.no-permission"))
                .aliases(Arrays.asList(
                        "pay", "p"
                ))
                .build());
        this.aToken = aToken;
    }

    @Override
    public void executePlayer(Player player, String[] args) {

        // With settings.pay-command-enabled false the command returns without sending any message.
        if(aToken.getATokenFile().getConfig().getBoolean("settings.pay-command-enabled")) {

            // Check if the player specified a player they want to pay & the command has the amount specified
            if(args.length == 2) {
                OfflinePlayer target;

                // Check if the player name specified is valid. If no balance is found, the player has no data,
                // so we want to ask the command sender to name a valid player.
                try {
                    target = Bukkit.getOfflinePlayer(args[0]);

                    // -1 means ATokenEconomy found no cached user, database row or user file, so
                    // there is nothing to credit.
                    if(aToken.getATokenEconomy().getPlayerBalance(target) == -1) {
                        player.sendMessage(ATUtils.color
                                (aToken.getATokenFile().getConfig().getString("messages.player-no-data")
                                        .replace("%name%", target.getName())));
                        return;
                    }

                } catch (Exception e) {
                    player.sendMessage(ATUtils.color
                            (aToken.getATokenFile().getConfig().getString("messages.player-not-found")
                                    .replace("%name%", args[0])));
                    return;
                }

                long amount;
                try {
                    // parseLong throws on text, decimals or values beyond the long range such as
                    // 9223372036854775808, and all of these end in invalid-number.
                    amount = Long.parseLong(args[1]);

                    // Zero and negative amounts are rejected, since a negative debit and credit
                    // would move tokens from the target to the sender.
                    if(amount < 1) {
                        player.sendMessage(ATUtils.color
                                (aToken.getATokenFile().getConfig().getString("messages.amount-below-one")));
                        return;
                    }
                } catch (Exception e) {
                    player.sendMessage(ATUtils.color
                            (aToken.getATokenFile().getConfig().getString("messages.invalid-number")));
                    return;
                }

                // The sender is online, so the check and the debit use the cached ATokenUser. The
                // debit runs before the credit. For an offline target in MySQL mode the credit is
                // scheduled off the main thread and lands after a select and a 5-tick delay, so it
                // is not yet stored when the messages go out.
                if(aToken.getATokenEconomy().hasPlayerBalance(player, amount)) {
                    aToken.getATokenEconomy().takePlayerBalance(player, amount);
                    aToken.getATokenEconomy().addPlayerBalance(target, amount);

                    player.sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.pay-player-sender")
                            .replace("%player%", target.getName())
                            .replace("%amount%", ATUtils.formatNumber(amount))));

                    if(target.isOnline()) {
                        target.getPlayer().sendMessage(ATUtils.color(aToken.getATokenFile().getConfig().getString("messages.pay-player-receiver")
                                .replace("%player%", player.getName())
                                .replace("%amount%", ATUtils.formatNumber(amount))));
                    }
                } else { // The player does not have enough tokens to pay the player specified in the pay command.
                    // Shortfall example: a balance of 30 and an amount of 100 report 70.
                    long required = amount - aToken.getATokenEconomy().getPlayerBalance(player);

                    player.sendMessage(ATUtils.color
                            (aToken.getATokenFile().getConfig().getString("messages.balance-too-low")
                                    .replace("%amount%", ATUtils.formatNumber(required))));
                }

            } else {
                // Any argument count other than two gets the usage text.
                player.sendMessage(ATUtils.color(getCommandUsageMessage()));
            }
        }

    }
}
