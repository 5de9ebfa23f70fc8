package io.garvivel.atoken.command.sub.user;

import io.garvivel.atoken.AToken;
import io.garvivel.basecommand.BaseCommand;
import io.garvivel.basecommand.CommandInfo;

import java.util.Arrays;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

//
//  Represents the /atoken shop command. This is the exact same as running /ats shop.
//

public class ATokenShopCmd extends BaseCommand {

    private AToken aToken;

    /**
     * No permission is set here. The dispatched /ats shop runs as the same player and applies its
     * own checks.
     */
    public ATokenShopCmd(AToken aToken) {
        super(CommandInfo.builder()
                .plugin(aToken)
                .command("shop")
                .commandUsageMessage("/AToken shop")
                .consoleUse(false)
                .noConsoleUsageMessage(aToken.getATokenFile().getConfig().getString("messages.player-only-command"))
                .aliases(Arrays.asList(
                        "sh", "s"
                ))
                .build());
        this.aToken = aToken;
    }

    /**
     * Only players get here, because console use is off.
     */
    @Override
    public void executePlayer(@NotNull Player player, @NotNull String[] args) {
        // Dispatch the /ats shop command if the player uses the alternative command.
        aToken.getServer().dispatchCommand(player, "ats shop");
    }

}
