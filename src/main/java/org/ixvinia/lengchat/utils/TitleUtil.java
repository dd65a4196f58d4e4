/*
 * Sends titles to a player, prefixing success titles with bold green and error titles with bold
 * red, subtitles with white, using fade timings of 10, 40 and 10 ticks.
 */
package org.ixvinia.lengchat.utils;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class TitleUtil {
    public static void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        player.sendTitle(
            colorize(title),
            colorize(subtitle),
            fadeIn, stay, fadeOut
        );
    }
    
    public static void sendSuccessTitle(Player player, String title, String subtitle) {
        sendTitle(player, "§a§l" + title, "§f" + subtitle, 10, 40, 10);
    }
    
    public static void sendErrorTitle(Player player, String title, String subtitle) {
        sendTitle(player, "§c§l" + title, "§f" + subtitle, 10, 40, 10);
    }
    
    /**
     * With § as the alternate marker, existing § codes stay codes; only their code letter is
     * lowercased.
     */
    private static String colorize(String msg) {
        return ChatColor.translateAlternateColorCodes('§', msg);
    }
}
