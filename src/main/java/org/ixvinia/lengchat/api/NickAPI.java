package org.ixvinia.lengchat.api;

import org.bukkit.entity.Player;
import org.ixvinia.lengchat.LengChat;
import org.ixvinia.lengchat.database.DatabaseManager;
import org.ixvinia.lengchat.utils.ColorUtil;

/**
 * Nickname access for other code. Nicks are keyed by player name, not UUID.
 */
public class NickAPI {
    private final LengChat plugin;
    private final DatabaseManager databaseManager;

    /**
     * Needs the plugin to be enabled; it reads the database manager once from the singleton.
     */
    public NickAPI() {
        this.plugin = LengChat.getInstance();
        this.databaseManager = plugin.getDatabaseManager();
    }

    /**
     * 检查玩家是否有昵称
     *
     * @param player 玩家对象
     * @return 是否有昵称
     */
    public boolean hasNick(Player player) {
        return databaseManager.nickExists(player.getName());
    }

    /**
     * 获取玩家的昵称
     *
     * @param player 玩家对象
     * @return 玩家的昵称，如果没有则返回null
     */
    public String getNick(Player player) {
        String nick = databaseManager.getNick(player.getName());
        // Stored nicks may lack the leading '#'. The returned value always has it, so a stored
        // "Bob" is returned as "#Bob".
        if (nick != null && !nick.startsWith("#")) {
            nick = "#" + nick;
        }
        return nick;
    }

    /**
     * 为玩家设置昵称
     *
     * @param player 玩家对象
     * @param nick   昵称
     * @return 是否设置成功
     */
    public boolean setNick(Player player, String nick) {
        // Always stores the '#' form, and always reports true.
        if (!nick.startsWith("#")) {
            nick = "#" + nick;
        }

        if (databaseManager.nickExists(player.getName())) {
            databaseManager.updateNick(player.getName(), nick);
        } else {
            databaseManager.createNick(player.getName(), nick);
        }

        return true;
    }

    /**
     * 删除玩家的昵称
     *
     * @param player 玩家对象
     * @return 是否删除成功
     */
    public boolean removeNick(Player player) {
        // Returns false, without touching the database, when the player has no nick.
        if (databaseManager.nickExists(player.getName())) {
            databaseManager.deleteNick(player.getName());
            return true;
        }
        return false;
    }

    /**
     * 检查玩家是否有昵称 (通过玩家名)
     *
     * @param playerName 玩家名
     * @return 是否有昵称
     */
    public boolean checkNick(String playerName) {
        return databaseManager.nickExists(playerName);
    }

    /**
     * 获取玩家的昵称 (通过玩家名)
     *
     * @param playerName 玩家名
     * @return 玩家的昵称，如果没有则返回null
     */
    public String getNick(String playerName) {
        String nick = databaseManager.getNick(playerName);
        if (nick != null && !nick.startsWith("#")) {
            nick = "#" + nick;
        }
        return nick;
    }

    /**
     * 替换字符串中的%nick%变量
     *
     * @param message 需要替换的消息
     * @param player  玩家对象
     * @return 替换后的消息
     */
    public String replaceNickVariables(String message, Player player) {
        // Leaves the message unchanged when the player has no nick.
        if (hasNick(player)) {
            String nick = getNick(player);
            return message.replace("%nick%", ColorUtil.colorize(nick));
        }
        return message;
    }
}
