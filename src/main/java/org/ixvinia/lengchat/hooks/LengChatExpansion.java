/*
 * Serves PlaceholderAPI placeholders under the lengchat identifier. On each request it reads the
 * player's stored nickname through the plugin's database manager and shapes it according to the
 * lowercased parameter.
 */
package org.ixvinia.lengchat.hooks;

import javax.annotation.Nonnull;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.ixvinia.lengchat.LengChat;
import org.ixvinia.lengchat.database.DatabaseManager;
import org.ixvinia.lengchat.utils.ColorUtil;

public class LengChatExpansion extends PlaceholderExpansion {

    private final LengChat plugin;
    private final DatabaseManager databaseManager;

    public LengChatExpansion(LengChat plugin) {
        this.plugin = plugin;
        this.databaseManager = plugin.getDatabaseManager();
    }

    @Override
    @Nonnull
    public String getIdentifier() {
        return "lengchat";
    }

    @Override
    @Nonnull
    public String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    @Nonnull
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    /**
     * A missing player or nickname yields a single space for every parameter. Otherwise, for a
     * stored Bob, nick gives #Bob and nick_raw gives Bob. nick_name drops one leading # and passes
     * the rest through ColorUtil.stripColor. Unknown parameters return null, which PlaceholderAPI
     * treats as not handled.
     */
    @Override
    public String onPlaceholderRequest(Player player, @Nonnull String params) {
        if (player == null) {
            return " ";
        }

        String nick = databaseManager.getNick(player.getName());
        if (nick == null) {
            return " ";
        }

        switch (params.toLowerCase()) {
            case "nick":
                return nick.startsWith("#") ? nick : "#" + nick;
                
            case "nick_name":
                String coloredNick = nick.startsWith("#") ? nick.substring(1) : nick;
                return ColorUtil.stripColor(coloredNick);
                
            case "nick_raw":
                return nick;

            default:
                return null;
        }
    }
}
