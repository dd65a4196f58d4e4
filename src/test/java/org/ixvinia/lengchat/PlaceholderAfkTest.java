/*
 * Uses one shared server with PlaceholderAPI and the AFK plugin, where Alice has the nick &c小明 and
 * Bob has none. console sends one line and returns the first console message it produced. One test
 * reads the lengchat placeholders. The other turns Alice's AFK state on, checks her names and her
 * chat line, and turns it off again at the end.
 */
package org.ixvinia.lengchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.StandInServer.StandInPlayer;

/** Job 9, the placeholders, and job 7, AFK changes, through the PlaceholderAPI and LengAFK stand-ins. */
class PlaceholderAfkTest {
    @TempDir
    static Path root;
    static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new StandInServer(root.toFile(), "PlaceholderAPI", "LengAFK");
        server.enablePlugin();
        server.join("Alice");
        server.join("Bob");
        server.handle("Alice: /nick &c小明");
    }

    static String console(String line) {
        server.getConsoleMessages().clear();
        server.handle(line);
        return server.getConsoleMessages().get(0);
    }

    @Test
    void placeholdersGiveTheNickInEachFormOrASpace() {
        // nick and nick_raw both give the stored "#&c小明"; nick_name gives it without the '#' or
        // the codes.
        assertEquals("#&c小明|小明|#&c小明",
                console("papi Alice %lengchat_nick%|%lengchat_nick_name%|%lengchat_nick_raw%"));
        // A player without a nick gets a single space for each placeholder.
        assertEquals(" | ", console("papi Bob %lengchat_nick%|%lengchat_nick_name%"));
        // An unknown identifier is left exactly as typed.
        assertEquals("%lengchat_unknown%", console("papi Alice %lengchat_unknown%"));
    }

    @Test
    void afkTurnsBothNamesGrayAndMarksTheChatLine() {
        StandInPlayer alice = server.getPlayer("Alice");
        StandInPlayer bob = server.getPlayer("Bob");
        server.handle("afk Alice on");
        // While AFK, both names turn gray with an [AFK] prefix, and the nick's own colour code is
        // dropped.
        assertEquals("§7[AFK] §7#小明", alice.getDisplayName());
        assertEquals("§7[AFK] §7#小明", alice.getPlayerListName());

        bob.getChat().clear();
        server.handle("Alice: hi");
        TextComponent name = (TextComponent) bob.getChat().get(0)[0];
        // The chat name is gray and prefixed as well, and the card shows the AFK status and the
        // original coloured nick.
        assertEquals("§7[AFK] §7[§7#小明§7]", name.getText());
        String card = ComponentSerializer.toString(name);
        assertTrue(card.contains("状态: §7AFK中") && card.contains("原始昵称: #§c小明"), card);

        server.handle("afk Alice off");
        // Turning AFK off restores the coloured nick in both names.
        assertEquals("#§c小明", alice.getDisplayName());
        assertEquals("#§c小明", alice.getPlayerListName());
    }
}
