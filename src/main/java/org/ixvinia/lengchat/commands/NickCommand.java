/*
 * Handles /nick for players. The arguments are joined into a nickname, checked against the
 * sensitive-word list and the configured length limit, and optionally paid for through the economy
 * manager. The nick is then created or updated in the database and applied as the player's display
 * and tab-list name. Each rejection sends a title and a chat message and returns before anything
 * is charged or stored. With no arguments, the configured help lines are shown instead.
 */
package org.ixvinia.lengchat.commands;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.ixvinia.lengchat.LengChat;
import org.ixvinia.lengchat.database.DatabaseManager;
import org.ixvinia.lengchat.utils.ColorUtil;
import org.ixvinia.lengchat.utils.ConfigManager;
import org.ixvinia.lengchat.utils.SensitiveWordManager;
import org.ixvinia.lengchat.utils.TitleUtil;

public class NickCommand implements CommandExecutor {
    private final LengChat plugin;
    private final ConfigManager configManager;
    private final DatabaseManager databaseManager;
    private final SensitiveWordManager sensitiveWordManager;

    public NickCommand() {
        this.plugin = LengChat.getInstance();
        this.configManager = plugin.getConfigManager();
        this.databaseManager = plugin.getDatabaseManager();
        this.sensitiveWordManager = plugin.getSensitiveWordManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ColorUtil.colorize("§c此命令只能由玩家执行!"));
            return true;
        }

        if (args.length == 0) {
            showHelp(player);
            return true;
        }

        // Multi-word input is joined with single spaces, and a name that starts with neither '§'
        // nor '#' gets '#' prepended. For example, '/nick Alex' becomes '#Alex', while '§aAlex' is
        // kept as typed.
        String nickName = String.join(" ", args);
        if (!nickName.startsWith("§") && !nickName.startsWith("#")) {
            nickName = "#" + nickName;
        }

        // The leading '#' is removed only for the sensitive-word check, so '#Alex' is checked as
        // 'Alex'. The length check and the stored value both keep the '#'.
        String cleanNickName = nickName.startsWith("#") ? nickName.substring(1) : nickName;

        if (sensitiveWordManager.containsSensitiveWord(cleanNickName)) {
            List<String> foundWords = sensitiveWordManager.findSensitiveWords(cleanNickName);
            TitleUtil.sendErrorTitle(player, "§c昵称包含敏感词", "§f请修改后重试");
            player.sendMessage(ColorUtil.colorize("§c❌ 昵称包含敏感词，请修改后重试！"));
            player.sendMessage(ColorUtil.colorize("§e检测到的敏感词: §c" + String.join("§e, §c", foundWords)));
            return true;
        }

        // The limit defaults to 16 when max-nick-length is absent. It is compared with the length
        // of ColorUtil.stripColor(nickName), not with the raw input.
        int maxLength = configManager.getConfig().getInt("max-nick-length", 16);
        if (ColorUtil.stripColor(nickName).length() > maxLength) {
            TitleUtil.sendErrorTitle(player, "§c昵称过长", "§f最大 " + maxLength + " 字符");
            player.sendMessage(ColorUtil.colorize(
                    configManager.getCustomConfig("messages").getString("nick-too-long")
                            .replace("%max-length%", String.valueOf(maxLength))
            ));
            return true;
        }

        // A charge is made only when the economy hook is enabled and use-economy is set. An
        // existing nick costs change-nick-cost and a first nick costs create-nick-cost. A failed
        // withdrawal returns before any database write.
        if (plugin.getEconomyManager().isEnabled() && configManager.getConfig().getBoolean("use-economy")) {
            double cost = databaseManager.nickExists(player.getName())
                    ? configManager.getConfig().getDouble("change-nick-cost")
                    : configManager.getConfig().getDouble("create-nick-cost");

            if (!plugin.getEconomyManager().withdrawPlayer(player, cost)) {
                TitleUtil.sendErrorTitle(player, "§c金币不足", "§f需要 " + cost + " 金币");
                player.sendMessage(ColorUtil.colorize(
                        configManager.getCustomConfig("messages").getString("insufficient-funds")
                                .replace("%cost%", String.valueOf(cost))
                ));
                return true;
            }
        }

        // Existence is checked again here, after payment, to choose between update and create and
        // to pick the nick-updated or nick-created message.
        if (databaseManager.nickExists(player.getName())) {
            databaseManager.updateNick(player.getName(), nickName);
            TitleUtil.sendSuccessTitle(player, "§a昵称已更新", ColorUtil.colorize(nickName));
            player.sendMessage(ColorUtil.colorize(
                    configManager.getCustomConfig("messages").getString("nick-updated")
                            .replace("%lengchat_nick_name%", nickName)
            ));
        } else {
            databaseManager.createNick(player.getName(), nickName);
            TitleUtil.sendSuccessTitle(player, "§a昵称已设置", ColorUtil.colorize(nickName));
            player.sendMessage(ColorUtil.colorize(
                    configManager.getCustomConfig("messages").getString("nick-created")
                            .replace("%lengchat_nick_name%", nickName)
            ));
        }

        // Both names take the colourised form of the stored value, which is what DelNickCommand
        // resets to the account name.
        player.setDisplayName(ColorUtil.colorize(nickName));
        player.setPlayerListName(ColorUtil.colorize(nickName));

        return true;
    }

    private void showHelp(Player player) {
        for (String line : configManager.getCustomConfig("messages").getStringList("nick-command-help")) {
            player.sendMessage(ColorUtil.colorize(line));
        }
    }
}
