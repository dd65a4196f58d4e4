package org.ixvinia.lengchat.hooks;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.ixvinia.lengchat.LengChat;
import org.ixvinia.lengchat.utils.ColorUtil;

/**
 * The hook into Vault's economy. It is optional: without an economy service isEnabled reports
 * false and nothing is charged.
 */
public class EconomyManager {
    private final Economy economy;

    public EconomyManager(LengChat plugin) {
        economy = Bukkit.getServicesManager().load(Economy.class);
        if (economy != null) {
            plugin.getLogger().info(ColorUtil.colorize("§a成功连接到 Vault 经济系统!"));
        } else {
            plugin.getLogger().warning(ColorUtil.colorize("§e未检测到 Vault 经济系统，改名将不收费"));
        }
    }

    /**
     * withdrawPlayer uses economy without a null check, so callers must see true here before
     * charging.
     */
    public boolean isEnabled() {
        return economy != null;
    }

    /**
     * Takes the amount from the player's balance. Returns false, and takes nothing, when the
     * balance is short.
     */
    public boolean withdrawPlayer(Player player, double amount) {
        // has runs first, and && skips the withdrawal when the balance is short, so nothing is
        // taken.
        return economy.has(player, amount) && economy.withdrawPlayer(player, amount).transactionSuccess();
    }
}
