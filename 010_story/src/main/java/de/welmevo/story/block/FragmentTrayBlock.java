/*
 * Gives one of four plan fragments from a shallow tray; the number is fixed for each block
 * instance when it is built. A server-side use refuses with a notice when the fragment is already
 * claimed, when its progress step is set, or when the inventory has no empty slot. Otherwise it
 * adds the fragment. Only if that succeeds does it record the claim, mark the progress step and
 * call SanatoriumEscalation.fragment.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.dialog.StoryPlayerData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class FragmentTrayBlock extends FacingFurnitureBlock {
    /**
     * Fragment number, expected to be 1 to 4. It names the claim, names the progress key and picks
     * the item.
     */
    private final int fragment;

    public FragmentTrayBlock(int fragment, BlockBehaviour.Properties properties) {
        super(properties, Block.box(1, 0, 1, 15, 3, 15));
        this.fragment = fragment;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide) {
            // For fragment 3 this gives PLAN_FRAGMENT_3_FOUND and the claim plan_fragment_3. If
            // either one is already present, a second pickup is blocked.
            String progress = "PLAN_FRAGMENT_" + fragment + "_FOUND";
            String claim = "plan_fragment_" + fragment;
            if (StoryPlayerData.hasClaimed(player, claim) || StageThreeProgress.has(player, progress)) {
                player.displayClientMessage(Component.translatable("message.welmevo_story.fragment_tray_already_claimed", fragment), true);
                return InteractionResult.CONSUME;
            }
            // getFreeSlot returns -1 when no slot is empty, so a full inventory stops here before
            // any item or record is touched.
            if (player.getInventory().getFreeSlot() < 0) {
                player.displayClientMessage(Component.translatable("message.welmevo_story.fragment_tray_inventory_full"), true);
                return InteractionResult.CONSUME;
            }
            ItemStack stack = switch (fragment) {
                case 1 -> StoryContent.PLAN_FRAGMENT_1.get().getDefaultInstance();
                case 2 -> StoryContent.PLAN_FRAGMENT_2.get().getDefaultInstance();
                case 3 -> StoryContent.PLAN_FRAGMENT_3.get().getDefaultInstance();
                case 4 -> StoryContent.PLAN_FRAGMENT_4.get().getDefaultInstance();
                // Any other number gives an empty stack, which the next check skips, so nothing is
                // recorded and the use still reports success.
                default -> ItemStack.EMPTY;
            };
            if (!stack.isEmpty() && player.addItem(stack)) {
                StoryPlayerData.markClaimed(player, claim);
                StageThreeProgress.mark(player, progress);
                if (level instanceof ServerLevel serverLevel) {
                    SanatoriumEscalation.fragment(serverLevel, pos, fragment);
                }
                player.displayClientMessage(Component.translatable("message.welmevo_story.fragment_tray_received", fragment), true);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
