/*
 * Enables LengChat with PlaceholderAPI, Vault and the AFK plugin present. It checks the files
 * written to the data folder, the command executors and the hook log lines, then checks that
 * disabling closes the database. The other tests reuse captureLog to read what the plugin logs.
 */
package org.ixvinia.lengchat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.ixvinia.lengchat.utils.ColorUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Job 1: start and stop on the stand-in server. */
class LengChatTest {
    @TempDir
    Path root;

    /** Collects what the plugin logs. */
    static List<String> captureLog() {
        List<String> log = new ArrayList<>();
        // Each call adds one more handler to the logger named LengChat and none is ever removed. A
        // list therefore keeps collecting through later tests in the same run, which is why the
        // tests check with contains.
        Logger.getLogger("LengChat").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // getMessage is the raw text before any formatter runs, so entries compare exactly
                // with colorize results.
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return log;
    }

    @Test
    void enableWritesFilesHooksPluginsAndRegistersCommandsThenDisableClosesDatabase() throws Exception {
        List<String> log = captureLog();
        StandInServer server = new StandInServer(root.toFile(), "PlaceholderAPI", "LengAFK", "Vault");
        LengChat plugin = (LengChat) server.enablePlugin();

        Path folder = root.resolve("plugins/LengChat");
        assertTrue(Files.readString(folder.resolve("config.yml")).contains("use-mysql: false"));
        assertTrue(Files.readString(folder.resolve("messages.yml")).contains("nick-created"));
        // The default word file is copied out on the first enable.
        assertTrue(Files.readString(folder.resolve("sensitive_words/sensitive_words.txt")).contains("管理员"));
        for (String name : List.of("nick", "delnick", "checknick")) {
            assertNotNull(plugin.getCommand(name).getExecutor(), name);
        }
        assertTrue(log.contains(ColorUtil.colorize("§a成功连接到 LengAFK API!")));
        assertTrue(log.contains(ColorUtil.colorize("§a已成功挂钩PlaceholderAPI")));
        assertTrue(log.contains(ColorUtil.colorize("§a成功连接到 Vault 经济系统!")));
        assertTrue(log.contains(ColorUtil.colorize("§a版本: 1.0.0")));

        // The nick table must exist right after enable.
        try (Connection connection = plugin.getDatabaseManager().getConnection();
             ResultSet tables = connection.getMetaData().getTables(null, null, "lengchat_nicks", null)) {
            assertTrue(tables.next());
        }
        // The try block above closed its connection, yet this one is open, so getConnection hands
        // out a usable connection again. After disable, this same object must report closed.
        Connection open = plugin.getDatabaseManager().getConnection();
        assertFalse(open.isClosed());
        server.disablePlugin();
        assertTrue(open.isClosed());
    }
}
