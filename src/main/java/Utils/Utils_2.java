/*
 * Static text helpers shared by the commands. chat turns '&'-coded strings into chat components,
 * ConvertSecs parses duration strings such as "1d12h" into seconds, and ConvertNorm formats a
 * count of seconds back into a readable duration.
 */
package Utils;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

@SuppressWarnings("ALL")
public class Utils_2 {

    public static BaseComponent[] chat(String s){
        s = ChatColor.translateAlternateColorCodes('&', s);
        return TextComponent.fromLegacyText(s);
    }

    /**
     * Sums each number/unit pair. Input that splits into a single piece, such as "30" or "h",
     * yields 0, and unknown units add nothing. Example: "1d12h" gives 86400 + 43200 = 129600.
     */
    public static long ConvertSecs(String Times) {

        long Secs = 0;
        // Splits e.g. "1d12h" into number/unit pairs: ["1", "d", "12", "h"]
        String[] time = Times.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");

        if (time.length != 1) {
            // Units sit at odd indexes, each with its number just before it. "mo" counts as four
            // weeks, which is 2419200 seconds.
            for (int i = 1; i < time.length; i += 2) {

                if (time[i].equals("s"))
                    Secs += (Integer.valueOf(time[i - 1]));

                else if (time[i].equals("m"))
                    Secs += (Integer.valueOf(time[i - 1]) * 60);

                else if (time[i].equals("h"))
                    Secs += (Integer.valueOf(time[i - 1]) * 60 * 60);

                else if (time[i].equals("d"))
                    Secs += (Integer.valueOf(time[i - 1]) * 60 * 60 * 24);

                else if (time[i].equals("w"))
                    Secs += (Integer.valueOf(time[i - 1]) * 60 * 60 * 24 * 7);

                else if (time[i].equals("mo"))
                    Secs += (Integer.valueOf(time[i - 1]) * 60 * 60 * 24 * 7 * 4);

            }
            return Secs;
        } else {
            return 0;
        }
    }

    /**
     * Breaks seconds into 28-day months, weeks, days, hours, minutes and seconds, starting from
     * the largest unit that is not zero. Example: 90061 gives "1d 1h 1m 1s ". All forms except the
     * seconds-only one and "Soon" end with a space, and zero or negative input gives "Soon".
     */
    public static String ConvertNorm(long secs) {
        long mo = secs / 2419200;
        long w = secs % 2419200 / 604800;
        long d = secs % 2419200 % 604800 / 86400;
        long h = secs % 2419200 % 604800 % 86400 / 3600;
        long m = secs % 2419200 % 604800 % 86400 % 3600 / 60;
        long s = secs % 2419200 % 604800 % 86400 % 3600 % 60;

        String time = null;
        if (mo >= 1) {
            time = mo + "mo " + w + "w " + d + "d " + h + "h " + m + "m " + s + "s ";
        } else if (w >= 1) {
            time = w + "w " + d + "d " + h + "h " + m + "m " + s + "s ";
        } else if (d >= 1) {
            time = d + "d " + h + "h " + m + "m " + s + "s ";
        } else if (h >= 1) {
            time = h + "h " + m + "m " + s + "s ";
        } else if (m >= 1) {
            time = m + "m " + s + "s ";
        } else if (s >= 1) {
            time = s + "s";
        } else {
            time = "Soon";
        }
        return time;
    }
}
