package org.ixvinia.lengchat.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Nickname storage, keyed by player name. SQLiteManager and MySQLManager implement it; the data
 * methods log SQL failures instead of throwing.
 */
public interface DatabaseManager {
    /**
     * The one method here that throws SQLException; the data methods report failures through the
     * log instead.
     */
    Connection getConnection() throws SQLException;

    void close();

    void createTables();

    boolean nickExists(String playerName);

    void createNick(String playerName, String nickName);

    void updateNick(String playerName, String nickName);

    /**
     * Takes only the name, so a nick is found while its player is offline, as /checknick needs.
     */
    String getNick(String playerName);

    void deleteNick(String playerName);
}
