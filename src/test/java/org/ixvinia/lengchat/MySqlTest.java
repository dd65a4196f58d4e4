/*
 * Runs only where a MariaDB server is configured: the settings come from system properties or
 * environment variables, and without a host the test is skipped. It writes a config.yml that
 * points the plugin at that database with the table prefix lctest_. It then runs /nick, /checknick
 * and /delnick and reads the rows through its own JDBC connection.
 */
package org.ixvinia.lengchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Job 11: nicks kept in MySQL (MariaDB here), in the table with the mysql table-prefix. */
class MySqlTest {
    @TempDir
    Path root;

    /** lengchat.mysql.NAME as a system property, else LENGCHAT_MYSQL_NAME from the environment. */
    static String setting(String name) {
        String value = System.getProperty("lengchat.mysql." + name);
        // A system property wins over the environment. The variable name uses the setting
        // upper-cased, so "host" reads LENGCHAT_MYSQL_HOST. The result is null when neither is
        // set.
        return value != null ? value : System.getenv("LENGCHAT_MYSQL_" + name.toUpperCase());
    }

    static String storedNick(Connection connection, String playerName) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT nick_name FROM lctest_nicks WHERE player_name = ?")) {
            statement.setString(1, playerName);
            ResultSet rows = statement.executeQuery();
            // Under JDBC, closing the statement also closes its ResultSet. A null result means the
            // table has no row for the player.
            return rows.next() ? rows.getString(1) : null;
        }
    }

    @Test
    void nickCommandsKeepTheirRowsInThePrefixedTable() throws Exception {
        assumeTrue(setting("host") != null, "needs MariaDB: set LENGCHAT_MYSQL_HOST and the rest, as .ci/run does");
        String url = "jdbc:mysql://" + setting("host") + ":" + setting("port") + "/" + setting("database");
        try (Connection connection = DriverManager.getConnection(url, setting("user"), setting("password"))) {
            // Dropping the table first keeps rows from an earlier run from being mistaken for this
            // run's rows.
            connection.createStatement().execute("DROP TABLE IF EXISTS lctest_nicks");

            Path config = root.resolve("plugins/LengChat/config.yml");
            Files.createDirectories(config.getParent());
            // The config is written before enable so the plugin starts on MySQL. The port is
            // unquoted so YAML reads it as a number.
            Files.writeString(config, String.join("\n", "use-mysql: true", "mysql:",
                    "  host: '" + setting("host") + "'", "  port: " + setting("port"),
                    "  database: '" + setting("database") + "'", "  username: '" + setting("user") + "'",
                    "  password: '" + setting("password") + "'", "  table-prefix: lctest_"));
            StandInServer server = new StandInServer(root.toFile());
            server.enablePlugin();
            server.join("Alice");

            server.handle("Alice: /nick 甲");
            // The stored value carries the '#', and the second /nick changes what the row holds.
            assertEquals("#甲", storedNick(connection, "Alice"));
            server.handle("Alice: /nick 乙");
            assertEquals("#乙", storedNick(connection, "Alice"));
            server.handle("/checknick Alice");
            assertEquals("§a玩家 §eAlice §a的昵称: §f#乙", server.getConsoleMessages().get(0));

            server.handle("perm Alice lengchat.nick.remove");
            server.handle("Alice: /delnick");
            // With the permission granted, /delnick removes the row.
            assertNull(storedNick(connection, "Alice"));
            // The plugin is disabled inside the try, so its connections close before the test's
            // own connection does.
            server.disablePlugin();
        }
    }
}
