// Stand-in for the Bukkit server API: chat colour codes.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    public static final char COLOR_CHAR = '\u00A7';

    /**
     * An alternate code character followed by a colour or format code becomes a chat colour code.
     */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll("(?i)" + Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orx])", String.valueOf(COLOR_CHAR));
    }

    public static String stripColor(String text) {
        return text.replaceAll("(?i)" + COLOR_CHAR + "[0-9a-fk-orx]", "");
    }

}
