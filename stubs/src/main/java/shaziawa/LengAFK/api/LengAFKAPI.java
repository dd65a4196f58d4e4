// Stand-in for LengAFK's API: keeps who is AFK and fires AFKStateChangedEvent when that changes.
package shaziawa.LengAFK.api;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import shaziawa.LengAFK.api.event.AFKStateChangedEvent;

public class LengAFKAPI {
    private final Set<UUID> afkPlayers = new HashSet<>();

    public boolean isAFK(Player player) {
        return afkPlayers.contains(player.getUniqueId());
    }

    public void setAFK(Player player, boolean afk) {
        boolean changed = afk ? afkPlayers.add(player.getUniqueId()) : afkPlayers.remove(player.getUniqueId());
        if (changed) {
            Bukkit.getPluginManager().callEvent(new AFKStateChangedEvent(player));
        }
    }
}
