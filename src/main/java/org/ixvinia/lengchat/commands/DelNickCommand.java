/*
 * Handles /delnick, letting a player with lengchat.nick.remove delete their own stored nickname
 * and return their display and tab-list names to their account name.
 */
package org.ixvinia.lengchat.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.ixvinia.lengchat.LengChat;
import org.ixvinia.lengchat.database.DatabaseManager;
import org.ixvinia.lengchat.utils.ColorUtil;
import org.ixvinia.lengchat.utils.ConfigManager;

public class DelNickCommand implements CommandExecutor {
    private final LengChat plugin;
    private final ConfigManager configManager;
    private final DatabaseManager databaseManager;

    public DelNickCommand() {
        this.plugin = LengChat.getInstance();
        this.configManager = plugin.getConfigManager();
        this.databaseManager = plugin.getDatabaseManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders are refused because the nickname is keyed by the
        // sender's own player name.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ColorUtil.colorize("§c此命令只能由玩家执行!"));
            return true;
        }

        if (!player.hasPermission("lengchat.nick.remove")) {
            player.sendMessage(ColorUtil.colorize("§c你没有权限使用此命令!"));
            return true;
        }

        // Without a stored nick, the nick-not-exists message is sent and nothing is deleted or
        // renamed.
        if (!databaseManager.nickExists(player.getName())) {
            player.sendMessage(ColorUtil.colorize(configManager.getCustomConfig("messages").getString("nick-not-exists")));
            return true;
        }

        databaseManager.deleteNick(player.getName());

        // NickCommand set both the display name and the tab-list name from the nick, so both are
        // reset here to the account name.
        String realName = player.getName();
        player.setDisplayName(realName);
        player.setPlayerListName(realName);

        player.sendMessage(ColorUtil.colorize(configManager.getCustomConfig("messages").getString("nick-removed")));

        return true;
    }
}
