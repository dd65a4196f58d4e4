/*
 * Lets anvil rename text carry color codes. When the prepared result is a real item with metadata
 * and the typed name contains codes, the display name is replaced by its colorized form.
 */
package org.ixvinia.lengchat.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.ixvinia.lengchat.utils.ColorUtil;

public class AnvilColorListener implements Listener {
    
    @EventHandler
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        if (event.getResult() == null || event.getResult().getType().isAir()) {
            return;
        }
        
        ItemStack result = event.getResult();
        ItemMeta meta = result.getItemMeta();
        
        if (meta == null) {
            return;
        }
        
        // 检查是否有重命名文本
        if (event.getInventory().getRenameText() != null && !event.getInventory().getRenameText().isEmpty()) {
            String renameText = event.getInventory().getRenameText();
            
            // 检查是否包含颜色代码
            if (ColorUtil.containsColorCodes(renameText)) {
                // 将颜色代码转换为实际颜色
                String coloredName = ColorUtil.colorize(renameText);
                // Writing the meta back and resetting the event result is what makes the output
                // slot show the colored name. Text without codes keeps the vanilla name.
                meta.setDisplayName(coloredName);
                result.setItemMeta(meta);
                event.setResult(result);
            }
        }
    }
}
