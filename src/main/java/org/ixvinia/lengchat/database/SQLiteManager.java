/*
 * Keeps each player's nickname in a SQLite file, in a table named tablePrefix plus "nicks" and
 * keyed by player name, with the same methods and failure logging as the MySQL variant.
 * getConnection caches one connection, and each method's try-with-resources closes it afterwards,
 * so the following call reopens the file. Timestamps come from datetime('now','localtime'), so
 * they are in the local time of the machine running SQLite.
 */
package org.ixvinia.lengchat.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Bukkit;

public class SQLiteManager implements DatabaseManager {
    private String databaseFile;
    private String tablePrefix;
    private Connection connection;

    public SQLiteManager(String databaseFile, String tablePrefix) {
        this.databaseFile = databaseFile;
        this.tablePrefix = tablePrefix;
    }

    /**
     * Opens the file lazily and recreates the connection whenever the cached one is null or
     * closed. For databaseFile plugins/nicks.db, the URL is jdbc:sqlite:plugins/nicks.db.
     */
    @Override
    public Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            connection = DriverManager.getConnection("jdbc:sqlite:" + databaseFile);
        }
        return connection;
    }

    @Override
    public void close() {
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            Bukkit.getLogger().severe("无法关闭 SQLite 连接: " + e.getMessage());
        }
    }

    /**
     * The default expression is wrapped in parentheses because SQLite accepts a non-constant
     * DEFAULT only in that form. An existing table is left untouched.
     */
    @Override
    public void createTables() {
        try (Connection conn = getConnection()) {
            conn.createStatement().execute(
                    "CREATE TABLE IF NOT EXISTS " + tablePrefix + "nicks (" +
                    "player_name VARCHAR(36) PRIMARY KEY, " +
                    "nick_name TEXT, " +
                    "last_update TIMESTAMP DEFAULT (datetime('now','localtime')))"
            );
        } catch (SQLException e) {
            Bukkit.getLogger().severe("创建 SQLite 表失败: " + e.getMessage());
        }
    }

    /**
     * Any SQLException returns false, the same answer as a missing row.
     */
    @Override
    public boolean nickExists(String playerName) {
        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "SELECT player_name FROM " + tablePrefix + "nicks WHERE player_name = ?")) {
            stmt.setString(1, playerName);
            ResultSet rs = stmt.executeQuery();
            return rs.next();
        } catch (SQLException e) {
            Bukkit.getLogger().severe("检查 SQLite 昵称存在性失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * Inserting a player_name that already has a row fails on the primary key; the error is logged
     * and nothing is written.
     */
    @Override
    public void createNick(String playerName, String nickName) {
        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "INSERT INTO " + tablePrefix + "nicks (player_name, nick_name) VALUES (?, ?)")) {
            stmt.setString(1, playerName);
            stmt.setString(2, nickName);
            stmt.executeUpdate();
        } catch (SQLException e) {
            Bukkit.getLogger().severe("创建 SQLite 昵称失败: " + e.getMessage());
        }
    }

    /**
     * Only existing rows are changed, so a player with no row stays without one. last_update is
     * refreshed to local time.
     */
    @Override
    public void updateNick(String playerName, String nickName) {
        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "UPDATE " + tablePrefix + "nicks SET nick_name = ?, last_update = datetime('now','localtime') WHERE player_name = ?")) {
            stmt.setString(1, nickName);
            stmt.setString(2, playerName);
            stmt.executeUpdate();
        } catch (SQLException e) {
            Bukkit.getLogger().severe("更新 SQLite 昵称失败: " + e.getMessage());
        }
    }

    /**
     * Returns null for a missing row, a NULL nick_name or a failed query.
     */
    @Override
    public String getNick(String playerName) {
        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "SELECT nick_name FROM " + tablePrefix + "nicks WHERE player_name = ?")) {
            stmt.setString(1, playerName);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getString("nick_name");
            }
        } catch (SQLException e) {
            Bukkit.getLogger().severe("获取 SQLite 昵称失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * Having no row for the name is not an error; the statement simply affects nothing.
     */
    @Override
    public void deleteNick(String playerName) {
        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "DELETE FROM " + tablePrefix + "nicks WHERE player_name = ?")) {
            stmt.setString(1, playerName);
            stmt.executeUpdate();
        } catch (SQLException e) {
            Bukkit.getLogger().severe("删除 SQLite 昵称失败: " + e.getMessage());
        }
    }
}
