/*
 * Block entity for the station map stand. It stores no data of its own and only binds to its
 * registered entity type.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class StationMapStandBlockEntity extends BlockEntity {
    public StationMapStandBlockEntity(BlockPos pos, BlockState state) {
        super(StoryContent.STATION_MAP_STAND_ENTITY.get(), pos, state);
    }
}
