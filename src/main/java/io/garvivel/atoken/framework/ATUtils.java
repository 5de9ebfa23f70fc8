/*
 * Static helpers that translate '&' colour codes and format whole numbers for chat.
 */
package io.garvivel.atoken.framework;

import java.text.NumberFormat;
import java.util.Locale;

import org.bukkit.ChatColor;

//
//  Class for formatting color/numbers
//

public class ATUtils {

    public static String color(String msg) {
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    /**
     * US grouping: 1234567 becomes 1,234,567.
     */
    public static String formatNumber(long amount) {
        return NumberFormat.getInstance(Locale.US).format(amount);
    }

}
