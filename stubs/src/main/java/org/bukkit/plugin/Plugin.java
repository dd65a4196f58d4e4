// Stand-in for Bukkit's org.bukkit.plugin.Plugin: what the stand-in server needs of a plugin.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    void onLoad();

    void onEnable();

    void onDisable();
}
