package de.welmevo.blackstone.block;

import com.mojang.serialization.MapCodec;

import de.welmevo.blackstone.block.entity.ChurchProximityTriggerBlockEntity;
import de.welmevo.blackstone.content.BlackstoneContent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Invisible marker that worldgen sets inside the church. Its block entity rings the bell when
 * players arrive; the block itself only hosts that entity and ticks it on the server.
 */
public final class ChurchProximityTriggerBlock extends BaseEntityBlock {
    /**
     * Codec that BaseEntityBlock requires.
     */
    public static final MapCodec<ChurchProximityTriggerBlock> CODEC = simpleCodec(ChurchProximityTriggerBlock::new);

    public ChurchProximityTriggerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // BaseEntityBlock already renders nothing. An empty outline keeps the marker from being
        // targeted or broken by hand.
        return Shapes.empty();
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChurchProximityTriggerBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The bell is rung by the server only; clients get no ticker.
        if (level.isClientSide) return null;
        return createTickerHelper(type, BlackstoneContent.CHURCH_PROXIMITY_TRIGGER_ENTITY.get(), ChurchProximityTriggerBlockEntity::serverTick);
    }
}
