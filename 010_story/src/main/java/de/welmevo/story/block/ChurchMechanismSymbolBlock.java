package de.welmevo.story.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Church wall symbol of the service mechanism. It glows while LIT; the church service lights and
 * darkens every symbol around the block or player that drives it.
 */
public final class ChurchMechanismSymbolBlock extends FacingDecorationBlock {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    /**
     * The search box is 49 x 25 x 49 blocks around the centre, enough for the whole church nave.
     */
    private static final int HORIZONTAL_RADIUS = 24;
    private static final int VERTICAL_RADIUS = 12;

    public ChurchMechanismSymbolBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

    /**
     * Sets LIT on every symbol in range. Symbols already in the wanted state and positions in
     * unloaded chunks are skipped.
     */
    public static void setLitAround(ServerLevel level, BlockPos centre, boolean lit) {
        for (BlockPos pos : BlockPos.betweenClosed(
                centre.offset(-HORIZONTAL_RADIUS, -VERTICAL_RADIUS, -HORIZONTAL_RADIUS),
                centre.offset(HORIZONTAL_RADIUS, VERTICAL_RADIUS, HORIZONTAL_RADIUS))) {
            if (!level.hasChunkAt(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof ChurchMechanismSymbolBlock && state.getValue(LIT) != lit) {
                // betweenClosed reuses one mutable position, so the block is set at a copy.
                level.setBlock(pos.immutable(), state.setValue(LIT, lit), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(LIT);
    }
}
