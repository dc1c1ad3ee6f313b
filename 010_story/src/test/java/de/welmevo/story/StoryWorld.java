package de.welmevo.story;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;
import java.util.function.BooleanSupplier;

import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.network.PuzzleActionPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Host;

/** What a player does in the story's world in the world-job tests: join, stand, hold, click, and what reached them. */
final class StoryWorld {
    private StoryWorld() {
    }

    /** Logs in a story player who has seen the intro (so the intro's queue holds nobody) and waits for the login. */
    static ServerPlayer join(Host host, String name, boolean admin) {
        ServerPlayer player = host.login(name, admin);
        player.addTag("welmevo_dialog0_complete");
        await(host, () -> !StoryStatePersistence.session(player).isEmpty());
        host.tick(1);
        return player;
    }

    static void await(Host host, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 15_000; !done.getAsBoolean(); host.tick(1)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    static BlockPos put(ServerPlayer player, BlockPos pos, Block block) {
        player.serverLevel().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return pos;
    }

    static BlockState at(ServerPlayer player, BlockPos pos) {
        return player.serverLevel().getBlockState(pos);
    }

    static void stand(ServerPlayer player, double x, double y, double z) {
        player.teleportTo(x, y, z);
    }

    static void hold(ServerPlayer player, ItemLike item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.EMPTY : new ItemStack(item));
    }

    /** The player's right click on the block with what is in the main hand. */
    static void use(Host host, ServerPlayer player, BlockPos pos) {
        host.useItemOn(player, InteractionHand.MAIN_HAND, pos, Direction.UP);
    }

    /** What the local client's puzzle screen sends; the server runs it on its next tick. */
    static void puzzle(Host host, int action, BlockPos first, BlockPos second) {
        PacketDistributor.sendToServer(second == null ? PuzzleActionPayload.single(action, first) : PuzzleActionPayload.pair(action, first, second));
        host.tick(1);
    }

    /** The last message (chat or action bar) the player got, as its key or text. */
    static String lastMessage(ServerPlayer player) {
        List<Component> messages = player.receivedMessages();
        return messages.isEmpty() ? "" : messages.getLast().getString();
    }

    static boolean has(ServerPlayer player, String state) {
        return player.getTags().contains("welmevo_stage3_" + state);
    }

    static int count(ServerPlayer player, ItemLike item) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(item.asItem())) {
                count += player.getInventory().getItem(slot).getCount();
            }
        }
        return count;
    }
}
