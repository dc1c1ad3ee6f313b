/*
 * Refills four story containers at fixed overworld positions with their prologue items, putting
 * the item at index i of each list into slot i. restore clears each container and refills it
 * completely. onServerStarted uses ensure, which replaces only slots whose item type differs from
 * the expected one and leaves every other slot as it is. Both methods use the same four position
 * and item lists, so any change has to be made in both.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

public final class PrologueContainerReset {
    /**
     * Fixed block coordinates of the containers, which both methods look up in the level they are
     * given.
     */
    private static final BlockPos MAYORS_SAFE = new BlockPos(2287, 97, 1672);
    private static final BlockPos POST_OFFICE_KEY = new BlockPos(2394, 61, 1635);
    private static final BlockPos POST_OFFICE_B17 = new BlockPos(2399, 62, 1647);
    private static final BlockPos TOWN_HALL_ARCHIVE = new BlockPos(2351, 63, 1634);
    public static void restore(ServerLevel level) {
        restore(level, MAYORS_SAFE, StoryContent.SEALED_LETTER, StoryContent.ARCHIVE_KEY);
        restore(level, POST_OFFICE_KEY, StoryContent.LOCKER_B17_KEY_ITEM);
        restore(level, POST_OFFICE_B17, StoryContent.MAYORS_SIDE_DOOR_KEY, StoryContent.REGISTERED_MAIL_SLIP, StoryContent.SEALED_RAIL_NOTICE);
        restore(level, TOWN_HALL_ARCHIVE, StoryContent.QUARRY_COMPLAINT, StoryContent.CELLAR_DELIVERY_LIST,
                StoryContent.INCOMPLETE_ACCIDENT_REPORT, StoryContent.OLD_PERSONNEL_CARD, StoryContent.EVACUATION_ORDER,
                StoryContent.PUBLIC_NOTICE_DRAFT, StoryContent.ARCHIVE_RELEASE_ORDER);
    }

    public static void onServerStarted(ServerStartedEvent event) {
        ServerLevel level = event.getServer().overworld();
        ensure(level, MAYORS_SAFE, StoryContent.SEALED_LETTER, StoryContent.ARCHIVE_KEY);
        ensure(level, POST_OFFICE_KEY, StoryContent.LOCKER_B17_KEY_ITEM);
        ensure(level, POST_OFFICE_B17, StoryContent.MAYORS_SIDE_DOOR_KEY, StoryContent.REGISTERED_MAIL_SLIP, StoryContent.SEALED_RAIL_NOTICE);
        ensure(level, TOWN_HALL_ARCHIVE, StoryContent.QUARRY_COMPLAINT, StoryContent.CELLAR_DELIVERY_LIST,
                StoryContent.INCOMPLETE_ACCIDENT_REPORT, StoryContent.OLD_PERSONNEL_CARD, StoryContent.EVACUATION_ORDER,
                StoryContent.PUBLIC_NOTICE_DRAFT, StoryContent.ARCHIVE_RELEASE_ORDER);
    }

    // Fills only slots that do not already hold the expected item
    @SafeVarargs
    private static void ensure(ServerLevel level, BlockPos pos, Supplier<? extends Item>... contents) {
        // Loads the chunk first so the block entity at this position can be read even if no player
        // is nearby.
        level.getChunkAt(pos);
        // Quietly skips a position that no longer holds a container.
        if (!(level.getBlockEntity(pos) instanceof Container container)) {
            return;
        }
        // Stops at the smaller of the two counts. For example, seven archive items in a five-slot
        // container fill only slots 0 to 4.
        for (int i = 0; i < contents.length && i < container.getContainerSize(); i++) {
            ItemStack expected = new ItemStack(contents[i].get());
            // Compares item type only, so a slot with the right item keeps its count and data, and
            // slots past the list stay untouched.
            if (!container.getItem(i).is(expected.getItem())) {
                container.setItem(i, expected);
            }
        }
        // Marks the block entity dirty so the new contents are saved.
        container.setChanged();
    }

    // Clears the container and refills it from scratch
    @SafeVarargs
    private static void restore(ServerLevel level, BlockPos pos, Supplier<? extends Item>... contents) {
        level.getChunkAt(pos);
        if (!(level.getBlockEntity(pos) instanceof Container container)) {
            return;
        }
        // Clearing first empties slots beyond the list as well, so nothing extra is left behind.
        container.clearContent();
        for (int i = 0; i < contents.length && i < container.getContainerSize(); i++) {
            container.setItem(i, new ItemStack(contents[i].get()));
        }
        container.setChanged();
    }

    /**
     * Static utility that is never instantiated.
     */
    private PrologueContainerReset() {}
}
