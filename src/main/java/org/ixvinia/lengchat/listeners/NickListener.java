/*
 * Controls how players appear. On join, the display and tab list names are set from HoverTextUtil,
 * and on quit they are reset to the real account name. Chat is taken over entirely: the normal
 * broadcast is cancelled, and a component message of name, separator and formatted text goes to
 * the event's recipients and is then logged to the console.
 */
package org.ixvinia.lengchat.listeners;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.ixvinia.lengchat.LengChat;
import org.ixvinia.lengchat.database.DatabaseManager;
import org.ixvinia.lengchat.utils.ColorUtil;
import org.ixvinia.lengchat.utils.HoverTextUtil;

public class NickListener implements Listener {

    private final LengChat plugin;
    private final DatabaseManager databaseManager;

    /**
     * Takes the plugin through its static instance, so this listener must be constructed after
     * that instance and its database manager exist.
     */
    public NickListener() {
        this.plugin = LengChat.getInstance();
        this.databaseManager = plugin.getDatabaseManager();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        String displayName = HoverTextUtil.getPlayerDisplayName(player);
        player.setDisplayName(displayName);
        player.setPlayerListName(displayName);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        String realName = player.getName();
        player.setDisplayName(realName);
        player.setPlayerListName(realName);
    }
    
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // Another plugin has already refused this line, e.g. for a muted player.
        if (event.isCancelled()) {
            return;
        }
        Player player = event.getPlayer();
        String message = event.getMessage();

        // 取消原始消息，使用我们自定义的格式发送
        event.setCancelled(true);
        
        // 获取玩家名称显示组件
        BaseComponent[] nameComponent = HoverTextUtil.getPlayerChatDisplay(player);

        
        // 创建分隔符组件
        TextComponent separatorComponent = new TextComponent(" " + ColorUtil.colorize("&7 > "));
        
        // 空白消息统一为空字符串
        if (message == null || message.trim().isEmpty()) {
            message = "";
        }
        
        // 创建使用自定义聊天格式的消息内容
        BaseComponent[] messageComponents = HoverTextUtil.getPlayerChatMessage(player, message);
        
        // 将各个部分组合在一起
        BaseComponent[] fullMessage = new BaseComponent[nameComponent.length + 1 + messageComponents.length];
        // The array holds every name component, then the separator at index nameComponent.length,
        // then the message components. For 2 name parts and 3 message parts it has 6 slots, with
        // the separator at index 2.
        System.arraycopy(nameComponent, 0, fullMessage, 0, nameComponent.length);
        fullMessage[nameComponent.length] = separatorComponent;
        System.arraycopy(messageComponents, 0, fullMessage, nameComponent.length + 1, messageComponents.length);
        
        // 发送给事件的接收者，保留其他插件的过滤
        for (Player recipient : event.getRecipients()) {
            // Runs on the async chat thread and sends to each recipient directly.
            recipient.spigot().sendMessage(fullMessage);
        }
        
        // 记录到后台
        databaseManager.getNick(player.getName());
        // The console line strips color from both the display name and the message text.
        plugin.getLogger().info(String.format("[%s] > %s", ColorUtil.stripColor(HoverTextUtil.getPlayerDisplayName(player)), ColorUtil.stripColor(message)));
    }
}
