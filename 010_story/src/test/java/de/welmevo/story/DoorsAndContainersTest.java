/*
 * Tests the story doors, the barricade, the lockers and the safe one after another on a single
 * host with the shared player Anna. Each ordered test builds its blocks at its own coordinates. It
 * then places Anna, sets what she holds and uses a block, and reads the resulting block states,
 * chat messages, progress marks and open menus. The last test fills prologue containers at fixed
 * world coordinates and checks that "story zuruecksetzen" restores their contents and drops what
 * players left in them.
 */
package de.welmevo.story;

import static de.welmevo.story.StoryWorld.*;
import static de.welmevo.story.content.StoryContent.*;
import static org.junit.jupiter.api.Assertions.*;

import de.welmevo.story.block.LockedConstructionBarricadeBlock;
import de.welmevo.story.block.ReadOnlyChestMenu;
import de.welmevo.story.block.SafeBlockEntity;
import de.welmevo.story.block.ValueLockerBlockEntity;
import de.welmevo.story.block.WideFurnitureBlock;
import de.welmevo.story.client.SafeCodeScreen;
import de.welmevo.story.dialog.StageThreeProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Host;

/** ST14 doors, keys and containers, ST27 the prologue containers restored by the party reset. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DoorsAndContainersTest {
    static Host host;
    static ServerLevel level;
    /**
     * Anna joins once and is reused by every test, so the items and marks she carries can leak
     * into later tests unless a test clears them.
     */
    static ServerPlayer anna;

    @BeforeAll
    static void start() {
        host = StoryHost.start(true);
        level = host.server().overworld();
        anna = join(host, "Anna", false);
    }

    @Test
    @Order(1)
    void lockedDoubleDoorOpensOnlyWithItsKeyAndClosesItself() {
        // The two halves sit side by side with opposite hinges, which pairs them into a double
        // door.
        BlockPos left = door(new BlockPos(0, 64, 20), MAYORS_SIDE_DOOR.get(), DoorHingeSide.LEFT);
        BlockPos right = door(new BlockPos(1, 64, 20), MAYORS_SIDE_DOOR.get(), DoorHingeSide.RIGHT);
        stand(anna, 0.5, 64, 18.5);
        hold(anna, ARCHIVE_KEY.get());
        // The archive key in her main hand is the wrong key, so the door stays closed and shows
        // the locked message.
        use(host, anna, left.above());
        assertEquals("message.welmevo_story.door_locked", lastMessage(anna));
        assertFalse(at(anna, left).getValue(DoorBlock.OPEN));
        anna.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(MAYORS_SIDE_DOOR_KEY.get()));
        // With the right key in her off hand, using the upper half opens the door, so the key
        // counts from either hand. The partner door opens with it.
        use(host, anna, left.above());
        assertTrue(at(anna, left.above()).getValue(DoorBlock.OPEN));
        assertTrue(at(anna, right).getValue(DoorBlock.OPEN), "the partner opens with it");
        // After 81 ticks both doors have closed themselves.
        host.tick(81);
        assertFalse(at(anna, left).getValue(DoorBlock.OPEN));
        assertFalse(at(anna, right).getValue(DoorBlock.OPEN));
        // Clearing the off hand keeps the side-door key from opening doors in the later tests.
        anna.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    @Test
    @Order(2)
    void progressDoorsOpenOnceTheStoryGotThereAndTheSanatoriumDoorMarksTheEntry() {
        BlockPos sanatorium = door(new BlockPos(10, 64, 20), SANATORIUM_ENTRANCE_DOOR.get(), DoorHingeSide.LEFT);
        BlockPos church = door(new BlockPos(14, 64, 20), CHURCH_ENTRANCE_DOOR.get(), DoorHingeSide.LEFT);
        stand(anna, 10.5, 64, 18.5);
        hold(anna, null);
        use(host, anna, sanatorium);
        assertEquals("message.welmevo_story.sanatorium_door_locked", lastMessage(anna));
        use(host, anna, church);
        assertEquals("message.welmevo_story.church_door_locked", lastMessage(anna));
        // The sanatorium objective unlocks its door. Standing in the doorway at z = 20.5 for 100
        // ticks then marks the entry, and this door stays open.
        StageThreeProgress.mark(anna, "SANATORIUM_OBJECTIVE");
        use(host, anna, sanatorium);
        stand(anna, 10.5, 64, 20.5);
        host.tick(100);
        assertTrue(has(anna, "SANATORIUM_ENTERED"));
        assertTrue(at(anna, sanatorium).getValue(DoorBlock.OPEN), "the sanatorium door stays open");

        // The dialog 3 team mark unlocks the church door, which closes itself again after 81
        // ticks, like the side door.
        StageThreeProgress.mark(anna, "DIALOG_03_TEAM_COMPLETE");
        stand(anna, 14.5, 64, 18.5);
        use(host, anna, church);
        assertTrue(at(anna, church).getValue(DoorBlock.OPEN));
        host.tick(81);
        assertFalse(at(anna, church).getValue(DoorBlock.OPEN), "the church door closes itself");
    }

    @Test
    @Order(3)
    void barricadeOpensWithTheConstructionKeyAndClosesWhenTheDoorwayIsClear() {
        BlockPos foot = put(anna, new BlockPos(20, 64, 20), LOCKED_CONSTRUCTION_BARRICADE.get());
        // The barricade has two parts, like a bed. The foot at x = 20 faces east, and the head
        // goes one block east at x = 21; both are updated with UPDATE_ALL.
        BlockState footState = at(anna, foot).setValue(WideFurnitureBlock.FACING, Direction.EAST);
        level.setBlock(foot, footState, Block.UPDATE_ALL);
        level.setBlock(foot.east(), footState.setValue(WideFurnitureBlock.PART, BedPart.HEAD), Block.UPDATE_ALL);
        stand(anna, 20.5, 64, 18.5);
        hold(anna, HOUSEMASTER_KEY.get());
        // The housemaster key is refused. The construction key then opens both parts even when
        // used on the head, and it marks the construction site entered.
        use(host, anna, foot);
        assertEquals("message.welmevo_story.construction_barricade_locked", lastMessage(anna));
        hold(anna, CONSTRUCTION_KEY.get());
        use(host, anna, foot.east());
        assertTrue(at(anna, foot).getValue(LockedConstructionBarricadeBlock.OPEN));
        assertTrue(at(anna, foot.east()).getValue(LockedConstructionBarricadeBlock.OPEN));
        assertTrue(has(anna, "CONSTRUCTION_SITE_ENTERED"));
        // At (21.5, 64, 20.5) Anna stands inside the head block, so the barricade stays open
        // through 120 ticks. After she steps out to z = 17.5, it closes within 21 ticks.
        stand(anna, 21.5, 64, 20.5);
        host.tick(120);
        assertTrue(at(anna, foot).getValue(LockedConstructionBarricadeBlock.OPEN), "held open while someone stands in it");
        stand(anna, 20.5, 64, 17.5);
        host.tick(21);
        assertFalse(at(anna, foot).getValue(LockedConstructionBarricadeBlock.OPEN));
        assertFalse(at(anna, foot.east()).getValue(LockedConstructionBarricadeBlock.OPEN));
    }

    @Test
    @Order(4)
    void lockerB17TakesItsKeyAndLockersHandEachPlayerOneCopyOfWhatTheyHold() {
        // Ben joins so the test can check the copy given to a teammate.
        ServerPlayer ben = join(host, "Ben", false);
        BlockPos b17 = put(anna, new BlockPos(30, 64, 20), LOCKER_B17.get());
        stand(anna, 30.5, 64, 18.5);
        hold(anna, null);
        use(host, anna, b17);
        assertEquals("message.welmevo_story.locker_b17_locked", lastMessage(anna));
        // Without the key, no menu opens: her open menu is still her own inventory.
        assertSame(anna.inventoryMenu, anna.containerMenu);
        ((ValueLockerBlockEntity) level.getBlockEntity(b17)).setItem(0, new ItemStack(SEALED_LETTER.get()));
        hold(anna, LOCKER_B17_KEY_ITEM.get());
        use(host, anna, b17);
        assertTrue(anna.getMainHandItem().isEmpty(), "the key is used up");
        assertTrue(has(anna, "LOCKER_B17_UNLOCKED"));
        assertInstanceOf(ReadOnlyChestMenu.class, anna.containerMenu);

        // Shift-clicking slot 0 twice still yields a single letter: one copy per player and slot.
        // The locker keeps its own letter, and Ben gets a copy along with a message naming Anna
        // and the item.
        anna.containerMenu.quickMoveStack(anna, 0);
        anna.containerMenu.quickMoveStack(anna, 0);
        assertEquals(1, count(anna, SEALED_LETTER.get()), "one copy per player and slot");
        assertEquals(1, count(ben, SEALED_LETTER.get()), "the teammate gets a copy too");
        assertFalse(((ValueLockerBlockEntity) level.getBlockEntity(b17)).getItem(0).isEmpty(), "the locker keeps its letter");
        assertEquals("message.welmevo_story.team_item_found[Anna, item.welmevo_story.sealed_letter]", lastMessage(ben));
        anna.closeContainer();
        host.logout(ben);
    }

    @Test
    @Order(5)
    void safeShowsItsDialAndOpensForTheRightCombinationWhichOnlyAdminsSet() {
        BlockPos safe = put(anna, new BlockPos(40, 65, 22), SAFE.get());
        // Yaw 0 faces south, so from z = 19.5 Anna looks at the safe at (40, 65, 22).
        anna.moveTo(40.5, 64, 19.5, 0, 0);
        use(host, anna, safe);
        host.tick(1);
        // One tick after she uses the safe, the client shows the dial screen.
        assertInstanceOf(SafeCodeScreen.class, host.client().screen);
        host.command(anna, "tresor L1-R2-L3");
        assertEquals("Die Kombination ist falsch.", lastMessage(anna));
        // Anna is not an admin, so her "set" is ignored and the code stays the default
        // combination.
        host.command(anna, "tresor set R1-L2-R3");
        assertEquals(SafeBlockEntity.DEFAULT_COMBINATION, ((SafeBlockEntity) level.getBlockEntity(safe)).getCode());
        host.command(anna, "tresor " + SafeBlockEntity.DEFAULT_COMBINATION);
        assertInstanceOf(ReadOnlyChestMenu.class, anna.containerMenu);
        anna.closeContainer();

        ServerPlayer regie = join(host, "Regie", true);
        regie.moveTo(40.5, 64, 19.5, 0, 0);
        // The admin's lowercase input is accepted and stored in upper case. After that the default
        // combination no longer opens the safe, and Anna's menu stays her inventory.
        host.command(regie, "tresor set r1-l2-r3");
        assertEquals("Tresorkombination gesetzt: R1-L2-R3", lastMessage(regie));
        host.command(anna, "tresor " + SafeBlockEntity.DEFAULT_COMBINATION);
        assertSame(anna.inventoryMenu, anna.containerMenu);
        host.logout(regie);
    }

    @Test
    @Order(6)
    void partyResetRefillsThePrologueContainers() {
        BlockPos mayorsSafe = put(anna, new BlockPos(2287, 97, 1672), SAFE.get());
        BlockPos keyLocker = put(anna, new BlockPos(2394, 61, 1635), VALUE_LOCKER.get());
        ((SafeBlockEntity) level.getBlockEntity(mayorsSafe)).setItem(5, new ItemStack(CONSTRUCTION_KEY.get()));
        ServerPlayer regie = join(host, "Regie", true);
        host.command(regie, "story zuruecksetzen");
        // The reset finishes later than the command, so the test waits for its message before
        // checking the containers.
        await(host, () -> lastMessage(regie).startsWith("Story der Gruppe zurückgesetzt"));
        SafeBlockEntity safe = (SafeBlockEntity) level.getBlockEntity(mayorsSafe);
        assertTrue(safe.getItem(0).is(SEALED_LETTER.get()));
        assertTrue(safe.getItem(1).is(ARCHIVE_KEY.get()));
        assertTrue(safe.getItem(5).isEmpty(), "what players left there is gone");
        assertTrue(((ValueLockerBlockEntity) level.getBlockEntity(keyLocker)).getItem(0).is(LOCKER_B17_KEY_ITEM.get()));
    }

    /** A door's two halves, facing north. */
    private static BlockPos door(BlockPos pos, Block door, DoorHingeSide hinge) {
        // The lower half is built closed and facing north; the upper half copies that state with
        // HALF set to UPPER. The lower position is returned so callers can use either it or the
        // block above it.
        BlockState lower = door.defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH).setValue(DoorBlock.HINGE, hinge)
            .setValue(DoorBlock.OPEN, false).setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
        level.setBlock(pos, lower, Block.UPDATE_ALL);
        level.setBlock(pos.above(), lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        return pos;
    }
}
