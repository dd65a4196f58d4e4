/*
 * Keeps each player's nickname in a MySQL table named tablePrefix plus "nicks", keyed by player
 * name. getConnection opens one JDBC connection lazily and caches it. Every other method takes
 * that connection in try-with-resources, which closes it when the block ends, so the next call
 * opens a fresh one. createTables must have run before the nickname methods, and every method logs
 * SQLExceptions through the Bukkit logger instead of throwing them.
 */
package org.ixvinia.lengchat.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Bukkit;

public class MySQLManager implements DatabaseManager {
    private String host;
    private int port;
    private String database;
    private String username;
    private String password;
    private String tablePrefix;
    private Connection connection;

    public MySQLManager(String host, int port, String database, String username, String password, String tablePrefix) {
        this.host = host;
        this.port = port;
        this.database = database;
        this.username = username;
        this.password = password;
        this.tablePrefix = tablePrefix;
    }

    @Override
    public Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            String jdbcUrl = "jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=false&serverTimezone=UTC";
            connection = DriverManager.getConnection(jdbcUrl, username, password);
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
            Bukkit.getLogger().severe("无法关闭 MySQL 连接: " + e.getMessage());
        }
    }

    /**
     * Creates the table only if it is absent, so repeated startups keep existing rows. The primary
     * key allows one row per player name, of up to 36 characters.
     */
    @Override
    public void createTables() {
        try (Connection conn = getConnection()) {
            conn.createStatement().execute(
                    "CREATE TABLE IF NOT EXISTS " + tablePrefix + "nicks (" +
                    "player_name VARCHAR(36) PRIMARY KEY, " +
                    "nick_name TEXT, " +
                    "last_update TIMESTAMP DEFAULT CURRENT_TIMESTAMP)"
            );
        } catch (SQLException e) {
            Bukkit.getLogger().severe("创建 MySQL 表失败: " + e.getMessage());
        }
    }

    /**
     * A query error also returns false, so an error looks the same as an absent nickname.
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
            Bukkit.getLogger().severe("检查 MySQL 昵称存在性失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * A second insert for an existing player_name breaks the primary key; the SQLException is
     * logged and the old row stays.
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
            Bukkit.getLogger().severe("创建 MySQL 昵称失败: " + e.getMessage());
        }
    }

    /**
     * Sets last_update to the server's NOW(). With no matching row nothing changes and no row is
     * inserted, so a first nickname has to go through createNick.
     */
    @Override
    public void updateNick(String playerName, String nickName) {
        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "UPDATE " + tablePrefix + "nicks SET nick_name = ?, last_update = NOW() WHERE player_name = ?")) {
            stmt.setString(1, nickName);
            stmt.setString(2, playerName);
            stmt.executeUpdate();
        } catch (SQLException e) {
            Bukkit.getLogger().severe("更新 MySQL 昵称失败: " + e.getMessage());
        }
    }

    /**
     * Null means there is no row, the nick_name is NULL, or the query failed.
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
            Bukkit.getLogger().severe("获取 MySQL 昵称失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * Deleting a name with no row changes nothing and raises no error.
     */
    @Override
    public void deleteNick(String playerName) {
        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "DELETE FROM " + tablePrefix + "nicks WHERE player_name = ?")) {
            stmt.setString(1, playerName);
            stmt.executeUpdate();
        } catch (SQLException e) {
            Bukkit.getLogger().severe("删除 MySQL 昵称失败: " + e.getMessage());
        }
    }
}
