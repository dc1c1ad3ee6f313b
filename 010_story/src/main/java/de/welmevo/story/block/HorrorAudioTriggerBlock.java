package de.welmevo.story.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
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
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Invisible, walk-through trigger that whispers its sound to a player the first time they enter
 * any trigger of that whisper. Only the entering player hears it.
 */
public final class HorrorAudioTriggerBlock extends Block {
    /**
     * Resolved only on use, because the sound may not be registered yet when the block is built.
     */
    private final DeferredHolder<SoundEvent, SoundEvent> sound;

    public HorrorAudioTriggerBlock(DeferredHolder<SoundEvent, SoundEvent> sound, BlockBehaviour.Properties properties) {
        super(properties);
        this.sound = sound;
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
        // One personal tag per whisper, e.g. "welmevo_horror_whisper_kehr_um". addTag is false
        // when it is already there, so each whisper plays once per player.
        if (!player.addTag("welmevo_" + sound.getKey().location().getPath())) return;
        player.playNotifySound(sound.get(), SoundSource.AMBIENT, 1.0F, 1.0F);
    }
}
