package de.welmevo.story.block;

import de.welmevo.story.database.StoryDatabase;
import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.dialog.ChurchHorrorManager;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.dialog.StoryPlayerData;
import de.welmevo.story.network.EndCreditsPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The end portal. A player who has solved the church relief and walks in completes the story and
 * gets the end credits. Everyone else passes through without effect.
 */
public final class WelmevoEndPortalBlock extends Block {
    public WelmevoEndPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.isClientSide || !(entity instanceof ServerPlayer player) || player.isSpectator()) return;
        // entityInside fires every tick while inside, so a finished player is skipped and the
        // credits open only once.
        if (StoryPlayerData.isComplete(player) || !StageThreeProgress.has(player, "CHURCH_RELIEF_SOLVED")) return;
        StoryPlayerData.setComplete(player, true);
        // The database copy is written under the player's session; a stale session writes nothing.
        StoryDatabase.get().setPrologue(player.getUUID(), player.getGameProfile().getName(), true,
                StoryStatePersistence.session(player));
        ChurchHorrorManager.finish(player);
        PacketDistributor.sendToPlayer(player, new EndCreditsPayload());
    }
}
