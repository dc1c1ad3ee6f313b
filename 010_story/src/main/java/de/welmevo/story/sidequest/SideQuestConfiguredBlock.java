/*
 * Base for side-quest device blocks that adds a QUEST block-state property, defaulting to
 * THIRTEENTH_SIGN. Subclasses call configure first in their use handler, and when a sneaking admin
 * uses the block, it replaces the block state with nextConfiguration and reports
 * configurationLabel. Subclasses override these two hooks to cycle and describe their extra
 * properties.
 */
package de.welmevo.story.sidequest;

import de.welmevo.story.block.FacingFurnitureBlock;
import de.welmevo.story.permission.StoryPermissions;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class SideQuestConfiguredBlock extends FacingFurnitureBlock {
    public static final EnumProperty<SideQuestId> QUEST = EnumProperty.create("quest", SideQuestId.class);

    protected SideQuestConfiguredBlock(BlockBehaviour.Properties properties, VoxelShape shape) {
        super(properties, shape);
        registerDefaultState(defaultBlockState().setValue(QUEST, SideQuestId.THIRTEENTH_SIGN));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Subclasses that add properties must call this super method so that QUEST stays in the
        // state definition.
        builder.add(QUEST);
    }

    protected boolean configure(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Both conditions are required: a sneaking player who is not an admin falls through to the
        // block's normal behaviour.
        if (!player.isShiftKeyDown() || !StoryPermissions.isAdmin(player)) return false;
        // Returns true on both sides so the client also treats the use as handled, but only the
        // server changes the block and sends the message.
        if (!level.isClientSide) {
            BlockState next = nextConfiguration(state);
            level.setBlock(pos, next, Block.UPDATE_ALL);
            // The label is taken from the new state, so it shows the configuration just applied.
            player.sendSystemMessage(Component.literal("SideQuest-Gerät: " + configurationLabel(next)));
        }
        return true;
    }

    protected BlockState nextConfiguration(BlockState state) {
        // Default cycle: advances only the quest through SideQuestId.next.
        return state.setValue(QUEST, state.getValue(QUEST).next());
    }

    protected String configurationLabel(BlockState state) {
        return state.getValue(QUEST).getSerializedName();
    }

    protected static InteractionResult result(Level level) {
        // Success on both sides via sidedSuccess, so the interaction counts as handled on the
        // client as well as the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
