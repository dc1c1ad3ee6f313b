package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
 * Invisible, walk-through trigger at a drop. The first time a player enters it they hear "don't
 * look down" and get a short spell of nausea.
 */
public final class VertigoTriggerBlock extends Block {
    /**
     * A personal tag, so each player gets the effect once. It starts with "welmevo_", so story
     * saves carry it and resets clear it.
     */
    private static final String TAG = "welmevo_vertigo_triggered";
    /**
     * 160 ticks is 8 seconds.
     */
    private static final int NAUSEA_TICKS = 160;

    public VertigoTriggerBlock(BlockBehaviour.Properties properties) {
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
        // addTag is false when the tag is already there, so the effect fires only on first entry.
        if (!player.addTag(TAG)) return;
        player.playNotifySound(StoryContent.HORROR_WHISPERS.get("sieh_nicht_hinunter").get(),
                SoundSource.AMBIENT, 1.0F, 1.0F);
        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, NAUSEA_TICKS, 0));
    }
}
