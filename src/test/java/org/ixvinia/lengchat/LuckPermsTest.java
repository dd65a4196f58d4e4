/*
 * Registers a Mockito deep-stub LuckPerms service before enabling, so the plugin takes ranks from
 * it instead of Bukkit permissions, then stubs each player's permission map. Three players chat in
 * turn, and the test reads each line's gradient colour and hover card. Every player's chat list
 * collects all lines shown to them, so the line from the Nth message is read at index N.
 */
package org.ixvinia.lengchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.file.Path;
import java.util.Map;

import net.luckperms.api.LuckPerms;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.plugin.ServicePriority;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.StandInServer.StandInPlayer;

/** Job 12: ranks and roles from the LuckPerms service's resolved permission map. */
class LuckPermsTest {
    @TempDir
    Path root;

    @Test
    void ranksAndRolesComeFromTheResolvedPermissionMap() throws Exception {
        // RETURNS_DEEP_STUBS lets each chained call below be stubbed in a single expression.
        LuckPerms luckPerms = mock(LuckPerms.class, RETURNS_DEEP_STUBS);
        StandInServer server = new StandInServer(root.toFile());
        server.register(LuckPerms.class, luckPerms, null, ServicePriority.Normal);
        server.enablePlugin();
        StandInPlayer pro = server.join("Pro");
        StandInPlayer star = server.join("Star");
        StandInPlayer negated = server.join("Negated");
        // The stubs are set after join and the chat still follows them, so the map is read when
        // each line is built.
        when(luckPerms.getUserManager().getUser(pro.getUniqueId()).getCachedData().getPermissionData()
                .getPermissionMap()).thenReturn(Map.of("lengchat.pro", true));
        when(luckPerms.getUserManager().getUser(star.getUniqueId()).getCachedData().getPermissionData()
                .getPermissionMap()).thenReturn(Map.of("lengchat.*", true));
        when(luckPerms.getUserManager().getUser(negated.getUniqueId()).getCachedData().getPermissionData()
                .getPermissionMap()).thenReturn(Map.of("lengchat.admin", false, "lengchat.pro", true));

        server.handle("Pro: hi");
        BaseComponent[] line = pro.getChat().get(0);
        // lengchat.pro gives the 高玩 role and the #9d4edd gradient.
        assertEquals("#9d4edd", line[2].getColorRaw().getName());
        assertTrue(ComponentSerializer.toString(line[0]).contains("身份: §d高玩"));

        server.handle("Star: hi");
        // lengchat.* counts as the admin rank, so the line takes the admin gradient starting at
        // #fbb398.
        assertEquals("#fbb398", star.getChat().get(1)[2].getColorRaw().getName());

        // A negated rank is not held: the player keeps the rank the map grants.
        server.handle("Negated: hi");
        line = negated.getChat().get(2);
        assertEquals("#9d4edd", line[2].getColorRaw().getName());
        assertFalse(ComponentSerializer.toString(line[0]).contains("管理"));
    }
}
