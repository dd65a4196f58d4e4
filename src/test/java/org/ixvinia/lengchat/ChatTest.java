/*
 * Drives chat through StandInServer, with PlaceholderAPI, Vault and the AFK plugin present, and
 * checks the component lines that players receive. start runs once. It installs the log capture
 * and registers MuteAndIgnorePlugin before enabling LengChat. It then joins Alice and Bob, gives
 * Alice the nick 小明 and grants her the admin permission; every test shares that server and those
 * players. chat clears Bob's two inboxes, runs one line and returns the single component line Bob
 * got, so most tests read Bob's view of the chat. color and text pull one component's colour name
 * or text. The rank and join tests add their own players and leave Alice's and Bob's permissions
 * alone.
 */
package org.ixvinia.lengchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Item;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.StandInServer.StandInPlayer;

/** Jobs 5, 6 and 8: chat lines and ranks on Bukkit permissions, join and quit, anvil colours. */
class ChatTest {
    @TempDir
    static Path root;
    static StandInServer server;
    static List<String> log;

    @BeforeAll
    static void start() throws Exception {
        log = LengChatTest.captureLog();
        server = new StandInServer(root.toFile(), "PlaceholderAPI", "LengAFK", "Vault");
        server.registerEvents(new MuteAndIgnorePlugin(), null);
        server.enablePlugin();
        server.join("Alice");
        server.join("Bob");
        server.handle("Alice: /nick 小明");
        server.handle("perm Alice lengchat.admin");
    }

    /** Another plugin's mutes and ignore lists; registered first, so its handler runs first. */
    public static class MuteAndIgnorePlugin implements Listener {
        @EventHandler
        public void onChat(AsyncPlayerChatEvent event) {
            // setCancelled takes the comparison result, so every other message is explicitly left
            // uncancelled.
            event.setCancelled(event.getMessage().equals("muted"));
            if (event.getMessage().equals("not for Bob")) {
                // Taking Bob out of the recipient set plays an ignore list, and LengChat must send
                // its line only to the recipients that remain.
                event.getRecipients().remove(server.getPlayer("Bob"));
            }
        }
    }

    /** The line that Bob receives when the player types the text. */
    static BaseComponent[] chat(String name, String text) {
        StandInPlayer bob = server.getPlayer("Bob");
        bob.getChat().clear();
        bob.getMessages().clear();
        server.handle(name + ": " + text);
        // Both inboxes were cleared just above, so these two asserts see only the result of this
        // one line.
        assertEquals(List.of(), bob.getMessages(), "the vanilla line is cancelled");
        assertEquals(1, bob.getChat().size());
        return bob.getChat().get(0);
    }

    static String color(BaseComponent component) {
        // For a hex colour, getName gives the "#rrggbb" form that the asserts compare against.
        return component.getColorRaw().getName();
    }

    static String text(BaseComponent component) {
        // The cast means this helper only suits components that are TextComponent.
        return ((TextComponent) component).getText();
    }

    @Test
    void chatLineHasTheNickWithItsCardThenTheAdminGradient() {
        BaseComponent[] line = chat("Alice", "hello");
        List<BaseComponent[]> aliceChat = server.getPlayer("Alice").getChat();
        // The sender gets the same line as Bob; comparing the serialized JSON checks that text,
        // colours and hover all match.
        assertEquals(ComponentSerializer.toString(line), ComponentSerializer.toString(aliceChat.get(aliceChat.size() - 1)));
        assertEquals("§7[#小明§7]", text(line[0]));
        String card = ComponentSerializer.toString(line[0]);
        // Each part only has to appear somewhere in the name component's JSON, which is where the
        // hover card text sits.
        for (String part : List.of("真实ID: §aAlice", "身份: §c管理", "状态: §a在线", "显示昵称: #小明", "是否有中文名: §a是")) {
            assertTrue(card.contains(part), part);
        }
        assertEquals(" §7 > ", text(line[1]));
        // The line is the name, the separator and one component per character of "hello": 2 + 5 =
        // 7.
        assertEquals(7, line.length);
        assertEquals("h", text(line[2]));
        // These are the admin gradient's colours: the first character is #fbb398, the middle 'l'
        // (index 2 of 5) is #f7d8c1 and the last 'o' is #f2fdea.
        assertEquals("#fbb398", color(line[2]));
        assertEquals("#f7d8c1", color(line[4]));
        assertEquals("#f2fdea", color(line[6]));
        // The console log gets the nick and the plain text, without the hover card.
        assertTrue(log.contains("[#小明] > hello"));
    }

    @Test
    void lineCancelledOrFilteredByAnotherPluginReachesNobodyItLeftOut() {
        List<BaseComponent[]> aliceChat = server.getPlayer("Alice").getChat();
        List<BaseComponent[]> bobChat = server.getPlayer("Bob").getChat();
        aliceChat.clear();
        bobChat.clear();
        // Once the other plugin's handler cancels the line, it reaches neither player and is not
        // logged.
        server.handle("Alice: muted");
        assertEquals(List.of(), aliceChat);
        assertEquals(List.of(), bobChat);
        assertFalse(log.contains("[#小明] > muted"));

        server.handle("Alice: not for Bob");
        // Bob was removed from the recipients, so only Alice, the sender, still gets the line.
        assertEquals(1, aliceChat.size());
        assertEquals(List.of(), bobChat);
    }

    @Test
    void colourCodeGivesAFixedRunAndResetReturnsToTheGradient() {
        // The visible text is "abcdef". &e makes "cd" one yellow component, and &r returns 'e' and
        // 'f' to the gradient.
        BaseComponent[] line = chat("Alice", "ab&ecd&ref");
        assertEquals(List.of("a", "b", "cd", "e", "f"),
                Arrays.stream(line).skip(2).map(ChatTest::text).toList());
        assertEquals(ChatColor.YELLOW, line[4].getColorRaw());
        assertEquals("#fbb398", color(line[2]));
        // The fixed run keeps its places, so 'f' is still the last of six characters.
        assertEquals("#f2fdea", color(line[6]));
    }

    @Test
    void playerWithoutRankGetsPlainColours() {
        BaseComponent[] line = chat("Bob", "&ahi");
        // Without a rank, the name is plain and the message is one component, with its &a turned
        // into §a.
        assertEquals("§7[§aBob§7]", text(line[0]));
        assertEquals(3, line.length);
        assertEquals("§ahi", text(line[2]));
    }

    @Test
    void itemMarkerShowsTheHeldItemOrAnEmptyHand() {
        // hold puts a diamond sword, named with an &6 code, in Alice's hand.
        server.handle("hold Alice DIAMOND_SWORD &6传说之剑");
        BaseComponent[] line = chat("Alice", "看[i]");
        BaseComponent item = line[line.length - 1];
        // [i] becomes a component that shows the item's display name in brackets and carries a
        // SHOW_ITEM hover with the item id.
        assertEquals("[§6传说之剑]", item.toPlainText());
        assertEquals(HoverEvent.Action.SHOW_ITEM, item.getHoverEvent().getAction());
        assertEquals("minecraft:diamond_sword", ((Item) item.getHoverEvent().getContents().get(0)).getId());

        line = chat("Bob", "[i]");
        // Bob's hand is empty, so the marker shows 空手.
        assertEquals("[空手]", text(line[2]));
    }

    @Test
    void highestRankWinsAndRolesAreSortedByRank() {
        server.join("Carol");
        server.handle("perm Carol lengchat.zanzhu");
        server.handle("perm Carol lengchat.mod");
        BaseComponent[] line = chat("Carol", "hi");
        // Carol holds two ranks. The line uses the start colour of the higher rank's gradient, and
        // the card lists 客服 ahead of 赞助玩家.
        assertEquals("#13fb31", color(line[2]));
        assertTrue(ComponentSerializer.toString(line[0]).contains("身份: §2客服§7, §b赞助玩家"));

        server.join("Dan");
        // A permission under "CFC." also counts as the sponsor rank and gives its colour, #084cfb.
        server.handle("perm Dan CFC.zanzhu");
        line = chat("Dan", "hi");
        assertEquals("#084cfb", color(line[2]));
        assertTrue(ComponentSerializer.toString(line[0]).contains("身份: §b赞助玩家"));
    }

    @Test
    void joinShowsTheNickAndQuitReturnsTheName() {
        StandInPlayer gus = server.join("Gus");
        server.handle("Gus: /nick &d古斯");
        // On quit, both the display name and the tab-list name go back to the account name.
        server.handle("quit Gus");
        assertEquals("Gus", gus.getDisplayName());
        assertEquals("Gus", gus.getPlayerListName());

        StandInPlayer back = server.join("Gus");
        // On rejoin, the stored nick is applied again, with & turned into §.
        assertEquals("#§d古斯", back.getDisplayName());
        assertEquals("#§d古斯", back.getPlayerListName());
    }

    @Test
    void anvilColoursANameWithCodesAndLeavesAPlainOne() {
        server.getConsoleMessages().clear();
        // anvil renames a name tag and the console records each result: coloured when the name has
        // codes, unchanged when it has none.
        server.handle("anvil Alice NAME_TAG &6金色");
        server.handle("anvil Alice NAME_TAG plain");
        assertEquals(List.of("anvil result: §6金色", "anvil result: plain"), server.getConsoleMessages());
    }
}
