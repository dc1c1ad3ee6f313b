/*
 * Full-cube furniture block bound to one document id and line count given at construction. Using
 * it with an empty hand opens that document through DocumentScreenBridge on the client and records
 * it as read for the player on the server.
 */
package de.welmevo.story.block;

import de.welmevo.story.client.DocumentScreenBridge;
import de.welmevo.story.dialog.StoryProgress;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class FixedDocumentHolderBlock extends FacingFurnitureBlock {

    private final String documentId;
    private final int lineCount;

    public FixedDocumentHolderBlock(final String documentId, final int lineCount, final BlockBehaviour.Properties properties) {
        super(properties, Block.box(0, 0, 0, 16, 16, 16));

        this.documentId = documentId;
        this.lineCount = lineCount;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level,
                                               final BlockPos pos, final Player player,
                                               final BlockHitResult hitResult) {
        // Each side does its own half of the same click: the screen opens only on the client and
        // the read mark is stored only on the server. sidedSuccess returns SUCCESS on the client
        // and CONSUME on the server.
        if (level.isClientSide) {
            DocumentScreenBridge.open(documentId, lineCount);
        } else {
            StoryProgress.markRead(player, documentId);
        }

        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
