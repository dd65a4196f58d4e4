/*
 * Copies the plugin's bundled config.yml into the data folder with use-economy switched on, so
 * enablePlugin finds that file instead of writing the default. The first test runs with Vault
 * registered and checks what nick changes cost. The second test runs with no other plugins; it
 * checks that each missing hook is logged and that /nick is then free. Both tests share the static
 * root, so the edited config serves both.
 */
package org.ixvinia.lengchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.ixvinia.lengchat.utils.ColorUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.StandInServer.MemoryEconomy;
import standin.StandInServer.StandInPlayer;

/** The paid part of job 2, with use-economy: true. */
class EconomyTest {
    @TempDir
    static Path root;

    @BeforeAll
    static void useEconomy() throws Exception {
        Path config = root.resolve("plugins/LengChat/config.yml");
        Files.createDirectories(config.getParent());
        // The file is read from the test classpath. replace needs the exact text "use-economy:
        // false"; without it, the file is written unchanged.
        try (InputStream in = EconomyTest.class.getResourceAsStream("/config.yml")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Files.writeString(config, text.replace("use-economy: false", "use-economy: true"));
        }
    }

    @Test
    void firstNickAndChangeCostWhatConfigSaysAndAShortBalanceSavesNothing() throws Exception {
        StandInServer server = new StandInServer(root.toFile(), "Vault");
        server.enablePlugin();
        MemoryEconomy economy = (MemoryEconomy) server.load(Economy.class);
        StandInPlayer alice = server.join("Alice");
        // A first nick taken from a balance of 120 leaves 20, so it costs 100.
        server.handle("money Alice 120");
        server.handle("Alice: /nick 甲");
        assertEquals(20, economy.getBalance("Alice"));

        alice.getMessages().clear();
        server.handle("Alice: /nick 乙");
        // A change costs 50. With only 20, the player gets a title and a message, and both the
        // balance and the stored nick stay as they were.
        assertEquals(List.of("title: §c§l§c金币不足 | §f§f需要 50.0 金币", "§c金币不足! 需要 50.0 金币"), alice.getMessages());
        assertEquals(20, economy.getBalance("Alice"));
        server.handle("/checknick Alice");
        assertEquals("§a玩家 §eAlice §a的昵称: §f#甲", server.getConsoleMessages().get(1));

        server.handle("money Alice 50");
        server.handle("Alice: /nick 乙");
        // With the balance at 50, the change takes all of it, leaving 0, and renames the player.
        assertEquals(0, economy.getBalance("Alice"));
        assertEquals("#乙", alice.getDisplayName());
    }

    @Test
    void withoutTheOtherPluginsNothingIsChargedAndTheMissingHooksAreLogged() throws Exception {
        List<String> log = LengChatTest.captureLog();
        StandInServer server = new StandInServer(root.toFile());
        server.enablePlugin();
        assertTrue(log.contains(ColorUtil.colorize("§e未检测到 LengAFK 插件，AFK显示功能将不可用")));
        assertTrue(log.contains(ColorUtil.colorize("§e未检测到 LuckPerms 插件，将使用 Bukkit 权限系统")));
        assertTrue(log.contains(ColorUtil.colorize("§e未检测到 Vault 经济系统，改名将不收费")));

        server.join("Bob");
        // There is no economy hook, so the nick is set without any charge.
        server.handle("Bob: /nick 鲍勃");
        assertEquals("#鲍勃", server.getPlayer("Bob").getDisplayName());
    }
}
