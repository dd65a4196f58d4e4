// Stand-in for LengAFK's AFKStateChangedEvent: a player went AFK or came back.
package shaziawa.LengAFK.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class AFKStateChangedEvent extends Event {
    private final Player player;

    public AFKStateChangedEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
