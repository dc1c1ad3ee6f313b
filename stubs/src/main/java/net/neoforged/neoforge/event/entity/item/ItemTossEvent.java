// Stand-in for NeoForge's ItemTossEvent (host, not rebuilt): posted on the game bus when a player throws an item out;
// cancelling it takes the thrown item back out of the level, and the item is lost.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.bus.api.ICancellableEvent;

public class ItemTossEvent extends EntityEvent implements ICancellableEvent {
    private final ItemEntity item;
    private final Player player;

    public ItemTossEvent(ItemEntity item, Player player) {
        super(item);
        this.item = item;
        this.player = player;
    }

    @Override
    public ItemEntity getEntity() {
        return item;
    }

    public Player getPlayer() {
        return player;
    }
}
