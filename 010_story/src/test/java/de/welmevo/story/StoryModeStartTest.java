/*
 * Starts one host in story mode for the whole class and checks, through four tests, that the
 * story's listeners, registries, client sound settings and movement mixin are active once the host
 * has started. Each test logs in players under its own names, drives the host with ticks, commands
 * and item uses, and then reads back what reached them: payloads, chat lines, client options or
 * move counters. Each test logs its players out, so the shared host holds no player from one test
 * to the next. The database check polls MariaDB because the progress table is created on another
 * thread.
 */
package de.welmevo.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import de.welmevo.story.block.DecayWallBlock;
import de.welmevo.story.content.StoryContent;
import de.welmevo.story.network.ObjectivePayload;
import de.welmevo.tests.MariaDb;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** ST1 in story mode, ST2 and ST28's two mixins: the story started as the host starts it, with its listeners. */
class StoryModeStartTest {
    /**
     * Shared by all tests and set once in start, before any test runs.
     */
    private static Host host;

    @BeforeAll
    static void start() {
        // true enables the story runtime rather than content only; the runtime and database config
        // files are written before the host starts.
        host = StoryHost.start(true);
    }

    @Test
    void storyModeRegistersTheStoryListenersAndTheDatabase() throws Exception {
        ServerPlayer player = host.login("Mara", false);
        // Payloads sent before the ticks are counted here, so the check below only looks at what
        // the 20 ticks produced.
        int before = player.connection.sentPayloads().size();
        host.tick(20);

        // the objective heartbeat (StoryObjectiveManager) reaches the party member
        assertTrue(player.connection.sentPayloads().subList(before, player.connection.sentPayloads().size()).stream()
            .anyMatch(payload -> payload instanceof ObjectivePayload));
        // the prologue guard stops other commands; the story's own pass
        host.command(player, "/gamerule doDaylightCycle false");
        // The gamerule command above is refused by the prologue guard, while this story command
        // passes the guard and gets the story's own reply.
        host.command(player, "/tresor L1-R2-L3");
        List<String> messages = player.receivedMessages().stream().map(Component::getString).toList();
        assertTrue(messages.contains("Dieser Befehl ist während der Geschichte nicht verfügbar."), messages::toString);
        assertTrue(messages.contains("Kein Tresor in Reichweite."), messages::toString);
        // the database thread created the progress table
        try (Connection connection = MariaDb.get().connect()) {
            boolean table = false;
            // Polls up to 100 times, 50 ms apart, giving the database thread about five seconds
            // before the assertion fails.
            for (int i = 0; i < 100 && !table; i++) {
                try (ResultSet tables = connection.getMetaData().getTables(null, null, "welmevo_story_progress", null)) {
                    table = tables.next();
                }
                Thread.sleep(50);
            }
            assertTrue(table);
        }
        host.logout(player);
    }

    @Test
    void everyBlockAndItemExistsAndEveryBlockPlacesUsesAndTicks() {
        ServerPlayer builder = host.login("Baumeister", true);
        ServerLevel level = builder.serverLevel();
        // every entry of the story's registers is in the host's registry
        StoryContent.ITEMS.getEntries().forEach(item -> assertSame(item.get(), BuiltInRegistries.ITEM.get(item.getId())));
        StoryContent.BLOCKS.getEntries().forEach(block -> assertSame(block.get(), BuiltInRegistries.BLOCK.get(block.getId())));
        // the story tab lists the archive once, first
        assertTrue(StoryContent.WELMEVO_STORY_TAB.get().getDisplayItems().get(0).is(StoryContent.DOCUMENT_ARCHIVE.get()));
        List<Block> blocks = StoryContent.BLOCKS.getEntries().stream().map(block -> (Block) block.get()).toList();
        assertNotNull(DefaultAttributes.getSupplier(StoryContent.SANATORIUM_PURSUER.get()));
        List<Block> unplaced = new ArrayList<>();
        // Each block gets its own column four blocks east of the previous one, so the first is at
        // x 104, then 108, and placements never touch.
        int x = 100;
        for (Block block : blocks) {
            BlockPos floor = new BlockPos(x += 4, 63, 100);
            BlockPos pos = floor.above();
            level.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            // a wall overlay faces the builder and needs a wall behind it
            if (block instanceof DecayWallBlock) {
                // The builder stands at z 98.5, north of the block at z 100, so a wall overlay
                // facing the builder needs stone on its south side.
                level.setBlock(pos.south(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
            builder.setPos(x + 0.5D, 64.0D, 98.5D);
            // placed from its item (the flashlight's light has none), used with an empty hand, ticked, then walked into
            if (block.asItem() != Items.AIR) {
                builder.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(block));
                host.useItemOn(builder, InteractionHand.MAIN_HAND, floor, Direction.UP);
                // A block that its item did not place is recorded, and the final assertion expects
                // only the regie target marker here.
                if (!level.getBlockState(pos).is(block)) {
                    unplaced.add(block);
                }
            }
            // Blocks without an item, or whose placement failed, are set directly, so the use,
            // tick and walk-in still run for every block.
            if (!level.getBlockState(pos).is(block)) {
                level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
            }
            builder.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            host.useItemOn(builder, InteractionHand.MAIN_HAND, pos, Direction.NORTH);
            level.getBlockState(pos).tick(level, pos, level.getRandom());
            // Moves the builder into the block's own cell at z 100.5, and the two ticks that
            // follow let contact with the block take effect.
            builder.setPos(x + 0.5D, 64.0D, 100.5D);
            host.tick(2);
        }
        // Gives scheduled ticks and delayed effects time to run after all blocks are in place,
        // before the check.
        host.tick(100);
        // the regie target marker records a door target when placed and removes itself
        assertEquals(List.of(StoryContent.REGIE_TARGET_MARKER.get()), unplaced);
        host.logout(builder);
    }

    @Test
    void musicIsMutedWhileStoryGameplayIsActive() {
        ServerPlayer player = host.login("Hoerer", false);
        host.tick(20);

        // the objective heartbeat keeps the client's story gameplay active: music 0, other sources as set
        assertEquals(0.0F, host.client().options.getSoundSourceVolume(SoundSource.MUSIC));
        // AMBIENT stays at 1.0, which shows that only the music source is muted.
        assertEquals(1.0F, host.client().options.getSoundSourceVolume(SoundSource.AMBIENT));
        host.logout(player);
    }

    @Test
    void aPlayerInACutsceneIsNotHeldToTheMoveLimit() {
        ServerPlayer walker = host.login("Laeufer", false);
        ServerPlayer actor = host.login("Darsteller", false);
        actor.addTag("welmevo_cutscene_active");

        // Both players send a single 20-block move, and only the actor tagged with the cutscene
        // tag escapes the too-fast check.
        walker.connection.handleMovePlayer(new ServerboundMovePlayerPacket.Pos(walker.getX() + 20.0D, walker.getY(), walker.getZ(), true));
        actor.connection.handleMovePlayer(new ServerboundMovePlayerPacket.Pos(actor.getX() + 20.0D, actor.getY(), actor.getZ(), true));

        assertEquals(1, walker.connection.movedTooQuickly());
        assertEquals(0, actor.connection.movedTooQuickly());
        // The actor ends at 20.5, its starting x plus 20, so the move was applied and not reset.
        assertEquals(20.5D, actor.getX(), 1.0E-9D);
        host.logout(walker);
        host.logout(actor);
    }
}
