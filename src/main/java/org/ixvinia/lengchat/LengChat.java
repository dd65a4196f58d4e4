/*
 * Serves as the plugin's entry point. onLoad publishes the static instance, and onEnable builds
 * the config, database, economy and sensitive-word managers before it sets up the optional
 * integrations, listeners and commands. The order matters because the command classes read
 * getInstance() and these managers' getters in their constructors, so each manager must exist
 * before its command is created. LengAFKAPI and LuckPerms are looked up through the Bukkit
 * services manager and stay null when absent, and the getters pass that null on to callers.
 * onDisable closes whichever database backend initDatabase picked.
 */
package org.ixvinia.lengchat;

import net.luckperms.api.LuckPerms;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.ixvinia.lengchat.commands.CheckNickCommand;
import org.ixvinia.lengchat.commands.DelNickCommand;
import org.ixvinia.lengchat.commands.NickCommand;
import org.ixvinia.lengchat.database.DatabaseManager;
import org.ixvinia.lengchat.database.MySQLManager;
import org.ixvinia.lengchat.database.SQLiteManager;
import org.ixvinia.lengchat.hooks.EconomyManager;
import org.ixvinia.lengchat.hooks.LengChatExpansion;
import org.ixvinia.lengchat.listeners.AFKStateListener;
import org.ixvinia.lengchat.listeners.AnvilColorListener;
import org.ixvinia.lengchat.listeners.NickListener;
import org.ixvinia.lengchat.utils.ColorUtil;
import org.ixvinia.lengchat.utils.ConfigManager;
import org.ixvinia.lengchat.utils.SensitiveWordManager;

import shaziawa.LengAFK.api.LengAFKAPI;

public class LengChat extends JavaPlugin {
    /**
     * Set in onLoad, which runs before onEnable, so getInstance() is already non-null when the
     * command constructors call it.
     */
    private static LengChat instance;
    private DatabaseManager databaseManager;
    private EconomyManager economyManager;
    private ConfigManager configManager;
    private SensitiveWordManager sensitiveWordManager;

    private LengAFKAPI lengAFKAPI;
    private LuckPerms luckPerms;

    @Override
    public void onLoad() {
        instance = this;
    }

    @Override
    public void onEnable() {
        configManager = new ConfigManager(this);
        configManager.initConfig();
        // Runs after initConfig because initDatabase reads use-mysql and the connection settings
        // from getConfig().
        initDatabase();
        economyManager = new EconomyManager(this);
        sensitiveWordManager = SensitiveWordManager.getInstance();
        sensitiveWordManager.initialize();

        // load returns null when no provider is registered, and the AFK listener is registered
        // only when a provider is found.
        lengAFKAPI = Bukkit.getServicesManager().load(LengAFKAPI.class);
        if (lengAFKAPI != null) {
            getLogger().info(ColorUtil.colorize("§a成功连接到 LengAFK API!"));
            getServer().getPluginManager().registerEvents(new AFKStateListener(this), this);
        } else {
            getLogger().warning(ColorUtil.colorize("§e未检测到 LengAFK 插件，AFK显示功能将不可用"));
        }

        // If the lookup throws, luckPerms keeps its null default, so isLuckPermsEnabled() reports
        // false and the startup summary shows it as not connected.
        try {
            luckPerms = Bukkit.getServicesManager().load(LuckPerms.class);
            if (luckPerms != null) {
                getLogger().info(ColorUtil.colorize("§a成功连接到 LuckPerms API!"));
            } else {
                getLogger().warning(ColorUtil.colorize("§e未检测到 LuckPerms 插件，将使用 Bukkit 权限系统"));
            }
        } catch (Exception e) {
            getLogger().warning(ColorUtil.colorize("§e加载 LuckPerms API 失败: " + e.getMessage()));
            getLogger().warning("§e将使用 Bukkit 权限系统");
        }

        getServer().getPluginManager().registerEvents(new NickListener(), this);
        getServer().getPluginManager().registerEvents(new AnvilColorListener(), this);
        // The command executors are created here, after every manager above is set, because their
        // constructors keep the managers' references from this moment.
        getCommand("nick").setExecutor(new NickCommand());
        getCommand("delnick").setExecutor(new DelNickCommand());
        getCommand("checknick").setExecutor(new CheckNickCommand());

        // The expansion is registered only when PlaceholderAPI is already enabled at this point.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new LengChatExpansion(this).register();
            getLogger().info(ColorUtil.colorize("§a已成功挂钩PlaceholderAPI"));
        }

        getLogger().info(ColorUtil.colorize("§a===== LengChat 插件 ====="));
        getLogger().info(ColorUtil.colorize("§a作者: plugin_dev"));
        getLogger().info(ColorUtil.colorize("§a版本: " + getDescription().getVersion()));
        getLogger().info(ColorUtil.colorize("§aLengAFK集成: " + (lengAFKAPI != null ? "§a已启用" : "§c未连接")));
        getLogger().info(ColorUtil.colorize("§aLuckPerms集成: " + (luckPerms != null ? "§a已启用" : "§c未连接")));
        getLogger().info(ColorUtil.colorize("§a渐变聊天颜色: §a已启用"));
        getLogger().info(ColorUtil.colorize("§a已成功启用!"));
    }

    @Override
    public void onDisable() {
        // databaseManager is still null if onEnable stopped before initDatabase, so this guard
        // avoids a NullPointerException on shutdown.
        if (databaseManager != null) {
            databaseManager.close();
        }

        getLogger().info(ColorUtil.colorize("§c插件已禁用"));
    }

    /**
     * Picks MySQL when use-mysql is true, and otherwise an SQLite file named database.db in the
     * plugin data folder. Each backend reads its own table-prefix setting, and createTables runs
     * for the chosen one before any command touches the database.
     */
    private void initDatabase() {
        if (getConfig().getBoolean("use-mysql")) {
            databaseManager = new MySQLManager(
                    getConfig().getString("mysql.host"),
                    getConfig().getInt("mysql.port"),
                    getConfig().getString("mysql.database"),
                    getConfig().getString("mysql.username"),
                    getConfig().getString("mysql.password"),
                    getConfig().getString("mysql.table-prefix")
            );
        } else {
            databaseManager = new SQLiteManager(
                    getDataFolder().getAbsolutePath() + "/database.db",
                    getConfig().getString("sqlite.table-prefix")
            );
        }

        databaseManager.createTables();

    }

    public SensitiveWordManager getSensitiveWordManager() {
        return sensitiveWordManager;
    }

    public LengAFKAPI getLengAFKAPI() {
        return lengAFKAPI;
    }

    public LuckPerms getLuckPerms() {
        return luckPerms;
    }

    /**
     * True exactly when the services lookup in onEnable returned a provider and did not throw.
     */
    public boolean isLuckPermsEnabled() {
        return luckPerms != null;
    }

    public static LengChat getInstance() {
        return instance;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }
}
