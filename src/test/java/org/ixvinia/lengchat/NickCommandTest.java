/*
 * Runs /nick, /delnick and /checknick through one shared StandInServer with PlaceholderAPI, Vault
 * and the AFK plugin. Before enabling, it writes a word file holding 坏蛋 so the filter has a word
 * to catch. Each test joins its own player, so no test depends on another test's nicks. run
 * returns the player's messages from one line; console returns the console output, joined by
 * newlines.
 */
package org.ixvinia.lengchat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.StandInServer.StandInPlayer;

/** Jobs 2, 3 and 4: /nick, /delnick and /checknick, run as the console runs them. */
class NickCommandTest {
    @TempDir
    static Path root;
    static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        Path words = root.resolve("plugins/LengChat/sensitive_words/sensitive_words.txt");
        Files.createDirectories(words.getParent());
        Files.writeString(words, "坏蛋\n");
        server = new StandInServer(root.toFile(), "PlaceholderAPI", "LengAFK", "Vault");
        server.enablePlugin();
    }

    /** Runs a console line and returns what the player received from it. */
    static List<String> run(String name, String line) {
        // The player's live message list is cleared, then returned after the line runs, so it
        // holds only that line's replies.
        List<String> messages = server.getPlayer(name).getMessages();
        messages.clear();
        server.handle(line);
        return messages;
    }

    static String console(String line) {
        server.getConsoleMessages().clear();
        server.handle(line);
        return String.join("\n", server.getConsoleMessages());
    }

    @Test
    void nickWithoutTextShowsHelpAndTheConsoleIsRefused() {
        server.handle("join Alice");
        List<String> help = run("Alice", "Alice: /nick");
        // The help is four lines, headed by the title line.
        assertEquals(4, help.size());
        assertEquals("§6===== 昵称帮助 =====", help.get(0));
        // From the console, /nick and /delnick are both refused with the players-only message.
        assertEquals("§c此命令只能由玩家执行!", console("/nick 小明"));
        assertEquals("§c此命令只能由玩家执行!", console("/delnick"));
    }

    @Test
    void nickCreatesThenUpdatesAndRenamesThePlayer() {
        StandInPlayer carol = server.join("Carol");
        // A first nick reports 已设置 with a title and a chat line. It adds '#', keeps the inner
        // space and renames both the display name and the tab-list name.
        assertEquals(List.of("title: §a§l§a昵称已设置 | §f#小 明", "§a昵称已设置为: §f#小 明"),
                run("Carol", "Carol: /nick 小 明"));
        assertEquals("#小 明", carol.getDisplayName());
        assertEquals("#小 明", carol.getPlayerListName());

        // Text starting with '§' is kept without '#', and the '#' is never doubled.
        assertEquals(List.of("title: §a§l§a昵称已更新 | §f§b小明", "§a昵称已更新为: §f§b小明"),
                run("Carol", "Carol: /nick §b小明"));
        // /checknick shows the stored nick with a '#' in front, even though the update message
        // showed it without one.
        assertEquals("§a玩家 §eCarol §a的昵称: §f#§b小明", console("/checknick Carol"));
        run("Carol", "Carol: /nick #&c红");
        // &c in the text becomes §c, and the leading '#' stays single.
        assertEquals("#§c红", carol.getDisplayName());
        assertEquals("#§c红", carol.getPlayerListName());
    }

    @Test
    void nickRefusesSensitiveWordsAndLongNamesAndSavesNothing() {
        StandInPlayer dave = server.join("Dave");
        // Colour codes are dropped before the check, so 大&c坏蛋 hits 坏蛋. The player gets a title, a
        // refusal and the words found.
        assertEquals(List.of("title: §c§l§c昵称包含敏感词 | §f§f请修改后重试", "§c❌ 昵称包含敏感词，请修改后重试！",
                "§e检测到的敏感词: §c坏蛋"), run("Dave", "Dave: /nick 大&c坏蛋"));
        // Sixteen characters plus '#' make 17, which is over the limit of 16.
        assertEquals(List.of("title: §c§l§c昵称过长 | §f§f最大 16 字符", "§c昵称过长! 最多 16 个字符"),
                run("Dave", "Dave: /nick 一二三四五六七八九十一二三四五六"));
        assertEquals("Dave", dave.getDisplayName());
        // Neither refusal saved anything; a player with no nick shows as a single space.
        assertEquals("§a玩家 §eDave §a的昵称: §f ", console("/checknick Dave"));

        // Colour codes do not count: '#' and 15 characters fit in 16.
        run("Dave", "Dave: /nick &c一二三四五六七八九十一二三四五");
        assertEquals("#§c一二三四五六七八九十一二三四五", dave.getDisplayName());
    }

    @Test
    void delnickNeedsThePermissionAndANick() {
        StandInPlayer erin = server.join("Erin");
        // Without lengchat.nick.remove, the command refuses before it looks for a nick.
        assertEquals(List.of("§c你没有权限使用此命令!"), run("Erin", "Erin: /delnick"));
        server.handle("perm Erin lengchat.nick.remove");
        assertEquals(List.of("§c你还没有设置昵称!"), run("Erin", "Erin: /delnick"));

        server.handle("Erin: /nick 艾琳");
        assertEquals(List.of("§a你的昵称已删除!"), run("Erin", "Erin: /delnick"));
        // Deleting the nick restores the account name in both places.
        assertEquals("Erin", erin.getDisplayName());
        assertEquals("Erin", erin.getPlayerListName());
        assertEquals("§a玩家 §eErin §a的昵称: §f ", console("/checknick Erin"));
    }

    @Test
    void checknickNeedsANameAndWorksForOfflinePlayers() {
        assertEquals("§c使用方法: /checknick <玩家名>", console("/checknick"));
        server.handle("join Finn");
        server.handle("Finn: /nick 芬");
        server.handle("quit Finn");
        // Finn has quit, yet the nick is still read from storage by name.
        assertEquals("§a玩家 §eFinn §a的昵称: §f#芬", console("/checknick Finn"));
    }
}
