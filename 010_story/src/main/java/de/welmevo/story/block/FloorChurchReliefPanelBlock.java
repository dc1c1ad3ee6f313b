package de.welmevo.story.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Relief field set into the floor of the vault seal. It is a full block, flush with the seal
 * segments around it; the relief panel logic treats it as a floor field (dormant until the church
 * service is complete, floor solutions, seal opening).
 */
public final class FloorChurchReliefPanelBlock extends ChurchReliefPanelBlock {
    public FloorChurchReliefPanelBlock(int field, BlockBehaviour.Properties properties) {
        super(field, properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }
}
