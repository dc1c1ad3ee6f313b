package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.StageThreeProgress;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Invisible, walk-through trigger on the way to the church. Once the party has the church as its
 * objective, the first member to enter it makes the old church bell toll once.
 */
public final class ChurchBellTriggerBlock extends Block {
    /**
     * A shared state, so the bell tolls once for the whole party.
     */
    private static final String STATE = "CHURCH_BELL_HEARD";

    public ChurchBellTriggerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return TriggerShape.selection(context);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.isClientSide || !(entity instanceof ServerPlayer player)) return;
        if (!StageThreeProgress.has(player, "CHURCH_OBJECTIVE") || StageThreeProgress.has(player, STATE)) return;
        // Marked before the sound, so further ticks inside the block do nothing.
        StageThreeProgress.mark(player, STATE);
        // Volume 2.0 carries the toll about 32 blocks, so the whole party nearby hears it.
        level.playSound(null, pos, StoryContent.OLD_CHURCH_BELL.get(), SoundSource.AMBIENT, 2.0F, 0.9F);
    }
}
