/*
 * When an AFKStateChangedEvent fires, recomputes the player's display name through HoverTextUtil.
 * It applies the result to both the chat display name and the tab list name, so both are rebuilt
 * at that moment.
 */
package org.ixvinia.lengchat.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.ixvinia.lengchat.LengChat;
import org.ixvinia.lengchat.utils.HoverTextUtil;

import shaziawa.LengAFK.api.event.AFKStateChangedEvent;

public class AFKStateListener implements Listener {

    private final LengChat plugin;
    
    public AFKStateListener(LengChat plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onAFKStateChanged(AFKStateChangedEvent event) {
        Player player = event.getPlayer();

        String displayName = HoverTextUtil.getPlayerDisplayName(player);
        player.setDisplayName(displayName);
        player.setPlayerListName(displayName);

    }
}
