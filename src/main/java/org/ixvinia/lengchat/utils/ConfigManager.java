package org.ixvinia.lengchat.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.ixvinia.lengchat.LengChat;

/**
 * config.yml and the other YAML files of the data folder, each written from the jar when missing.
 */
public class ConfigManager {
    private final LengChat plugin;
    private final Map<String, FileConfiguration> customConfigs = new HashMap<>();

    public ConfigManager(LengChat plugin) {
        this.plugin = plugin;
    }

    public void initConfig() {
        plugin.saveDefaultConfig();
        // Loading messages here writes messages.yml into the data folder at enable, before any
        // message is sent.
        getCustomConfig("messages");
    }

    public FileConfiguration getConfig() {
        return plugin.getConfig();
    }

    /**
     * Returns NAME.yml from the data folder. It is read once and kept, the way getConfig keeps
     * config.yml.
     */
    public FileConfiguration getCustomConfig(String name) {
        // Each name is read once; later edits to the file on disk are not picked up by this
        // method.
        return customConfigs.computeIfAbsent(name, key -> {
            File file = new File(plugin.getDataFolder(), key + ".yml");
            if (!file.exists()) {
                // false never overwrites an existing file. Bukkit throws IllegalArgumentException
                // when the jar has no NAME.yml.
                plugin.saveResource(key + ".yml", false);
            }
            return YamlConfiguration.loadConfiguration(file);
        });
    }
}
