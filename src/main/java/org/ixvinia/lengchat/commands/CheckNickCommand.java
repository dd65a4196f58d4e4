/*
 * Handles /checknick by reading the stored nickname for the name given as the first argument and
 * sending the configured check-nick message with both values filled in.
 */
package org.ixvinia.lengchat.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.ixvinia.lengchat.LengChat;
import org.ixvinia.lengchat.database.DatabaseManager;
import org.ixvinia.lengchat.utils.ColorUtil;
import org.ixvinia.lengchat.utils.ConfigManager;

public class CheckNickCommand implements CommandExecutor {
    private final LengChat plugin;
    private final ConfigManager configManager;
    private final DatabaseManager databaseManager;

    public CheckNickCommand() {
        this.plugin = LengChat.getInstance();
        this.configManager = plugin.getConfigManager();
        this.databaseManager = plugin.getDatabaseManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only args[0] is used, and any further arguments are ignored.
        if (args.length < 1) {
            sender.sendMessage(ColorUtil.colorize("§c使用方法: /checknick <玩家名>"));
            return true;
        }

        String targetPlayerName = args[0];
        String nick = databaseManager.getNick(targetPlayerName);

        // A stored nick is shown with a leading '#', added if missing, so a stored 'Alex' shows as
        // '#Alex'. A missing or empty nick becomes a single space, so the placeholder is still
        // replaced.
        String displayNick = (nick != null && !nick.isEmpty()) ? (nick.startsWith("#") ? nick : "#" + nick) : " ";

        sender.sendMessage(ColorUtil.colorize(
                configManager.getCustomConfig("messages")
                        .getString("check-nick")
                        .replace("%player_name%", targetPlayerName)
                        .replace("%lengchat_nick_name%", displayNick)
        ));

        return true;
    }
}
