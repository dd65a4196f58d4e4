/*
 * Uses NickAPI, built with no arguments, against a freshly enabled plugin. It walks one player
 * through the empty state, then setting, replacing and removing a nick.
 */
package org.ixvinia.lengchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.ixvinia.lengchat.api.NickAPI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.StandInServer.StandInPlayer;

/** Job 10: NickAPI through the enabled plugin. */
class NickApiTest {
    @TempDir
    Path root;

    @Test
    void nickApiSetsGetsChecksReplacesAndRemoves() throws Exception {
        StandInServer server = new StandInServer(root.toFile());
        server.enablePlugin();
        StandInPlayer alice = server.join("Alice");
        NickAPI api = new NickAPI();
        assertFalse(api.hasNick(alice));
        assertNull(api.getNick(alice));
        // With no nick, the placeholder is left in the text as it was.
        assertEquals("你好 %nick%", api.replaceNickVariables("你好 %nick%", alice));

        assertTrue(api.setNick(alice, "&a小明"));
        // getNick gives the stored form, with '#' added and & codes kept. replaceNickVariables
        // gives the coloured form, with § codes.
        assertEquals("#&a小明", api.getNick("Alice"));
        assertEquals("你好 #§a小明", api.replaceNickVariables("你好 %nick%", alice));
        // Text that already starts with '#' gets no second '#'.
        assertTrue(api.setNick(alice, "#小红"));
        assertEquals("#小红", api.getNick(alice));
        assertTrue(api.hasNick(alice));
        assertTrue(api.checkNick("Alice"));

        // A nick stored without '#' is handed out with one.
        server.join("Bob");
        server.handle("Bob: /nick §b鲍勃");
        assertEquals("#§b鲍勃", api.getNick("Bob"));

        assertTrue(api.removeNick(alice));
        // The second remove finds no nick and reports false.
        assertFalse(api.removeNick(alice));
        assertFalse(api.checkNick("Alice"));
    }
}
