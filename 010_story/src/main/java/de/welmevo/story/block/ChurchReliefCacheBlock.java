/*
 * Implements four kinds of cache block, each handing out church relief fragments once per team.
 * claim() is public and static, so other code can run the same logic for a given kind. The checks
 * run in this order: DIALOG_04_STARTED must be set; the lectern and second caches also need the
 * church service to be complete; the claim must not be taken already, either in the team-wide
 * ChurchReliefCacheData or as an older per-player claim of any party member; and the grave caches
 * need OLD_GRAVE_CLUE_FOUND unless the player has instabuild. Once past the checks, the rewards
 * are given, the claim is recorded both team-wide and per player, progress flags are set, and a
 * whisper event fires on the third team fragment.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.dialog.ChurchServiceProgress;
import de.welmevo.story.dialog.ChurchWhisperEvents;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.dialog.StoryPlayerData;
import de.welmevo.story.party.StoryPartyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ChurchReliefCacheBlock extends Block {
    public enum Kind {
        CHURCH_LECTERN,
        LOOSE_GRAVE_SLAB,
        EVELINA_RUBBING,
        CHURCH_SECOND
    }

    private final Kind kind;

    public ChurchReliefCacheBlock(Kind kind, BlockBehaviour.Properties settings) {
        super(settings);
        this.kind = kind;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (kind) {
            // The loose slab is four pixels tall and the rubbing one pixel flat; the other kinds
            // keep the full-block shape from super.
            case LOOSE_GRAVE_SLAB -> Block.box(1.0D, 0.0D, 1.0D, 15.0D, 4.0D, 15.0D);
            case EVELINA_RUBBING -> Block.box(1.0D, 0.0D, 1.0D, 15.0D, 1.0D, 15.0D);
            default -> super.getShape(state, level, pos, context);
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return claim(kind, level, pos, player);
    }

    public static InteractionResult claim(Kind kind, Level level, BlockPos pos, Player player) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!StageThreeProgress.has(player, "DIALOG_04_STARTED")) {
            player.displayClientMessage(Component.translatable("message.welmevo_story.church_relief_before_dialog4"), true);
            return InteractionResult.CONSUME;
        }
        if ((kind == Kind.CHURCH_LECTERN || kind == Kind.CHURCH_SECOND) && !ChurchServiceProgress.isComplete(player)) {
            player.displayClientMessage(Component.translatable(kind == Kind.CHURCH_LECTERN ? "message.welmevo_story.church_lectern_cache_locked" : "message.welmevo_story.church_throne_cache_locked"), true);
            return InteractionResult.CONSUME;
        }
        String claim = switch (kind) {
            case CHURCH_LECTERN -> "church_relief_first_cache";
            case LOOSE_GRAVE_SLAB -> "church_loose_grave_slab";
            case EVELINA_RUBBING -> "church_evelina_rubbing";
            case CHURCH_SECOND -> "church_relief_second_cache";
        };
        // teamClaims is null when the level is not a ServerLevel. In that case only per-player
        // claims are checked and written.
        ChurchReliefCacheData teamClaims = level instanceof ServerLevel serverLevel ? ChurchReliefCacheData.get(serverLevel) : null;
        // Older saves kept claims per player; any party member's claim counts for the team.
        boolean legacyClaim = player instanceof ServerPlayer serverPlayer
                && StoryPartyManager.members(serverPlayer).stream()
                .anyMatch(onlinePlayer -> StoryPlayerData.hasClaimed(onlinePlayer, claim));
        if ((teamClaims != null && teamClaims.hasClaimed(claim)) || legacyClaim) {
            // When a legacy claim is found, it is copied into the team data, and every party
            // member's state is saved through StoryStatePersistence. This path only migrates the
            // claim: it gives no rewards, sets no flags and never fires the third-fragment event.
            if (teamClaims != null && legacyClaim) {
                teamClaims.markClaimed(claim);
                if (player instanceof ServerPlayer serverPlayer) {
                    StoryPartyManager.members(serverPlayer)
                            .forEach(StoryStatePersistence::save);
                }
            }
            player.displayClientMessage(Component.translatable("message.welmevo_story.relief_cache_empty"), true);
            return InteractionResult.CONSUME;
        }
        if ((kind == Kind.LOOSE_GRAVE_SLAB || kind == Kind.EVELINA_RUBBING)
                && !player.getAbilities().instabuild
                && !StageThreeProgress.has(player, "OLD_GRAVE_CLUE_FOUND")) {
            player.displayClientMessage(Component.translatable("message.welmevo_story.grave_n01_unknown"), true);
            return InteractionResult.CONSUME;
        }
        ItemStack[] rewards = switch (kind) {
            case CHURCH_LECTERN -> new ItemStack[]{StoryContent.CHURCH_RELIEF_FRAGMENT_4.get().getDefaultInstance(), StoryContent.CHURCH_FRAGMENT_NOTE.get().getDefaultInstance()};
            case LOOSE_GRAVE_SLAB -> new ItemStack[]{StoryContent.CHURCH_RELIEF_FRAGMENT_1.get().getDefaultInstance()};
            case EVELINA_RUBBING -> new ItemStack[]{StoryContent.CHURCH_RELIEF_FRAGMENT_2.get().getDefaultInstance()};
            case CHURCH_SECOND -> new ItemStack[]{StoryContent.CHURCH_RELIEF_FRAGMENT_3.get().getDefaultInstance()};
        };
        for (ItemStack reward : rewards) {
            // A reward that does not fit is dropped at the block. The claim is recorded either
            // way, so nothing can be claimed twice.
            if (!player.addItem(reward)) {
                popResource(level, pos, reward);
            }
        }
        if (teamClaims != null) teamClaims.markClaimed(claim);
        StoryPlayerData.markClaimed(player, claim);
        if (kind == Kind.LOOSE_GRAVE_SLAB) {
            StageThreeProgress.mark(player, "OLD_GRAVE_FRAGMENT_1_FOUND");
        }
        if (kind == Kind.EVELINA_RUBBING) {
            StageThreeProgress.mark(player, "OLD_GRAVE_FRAGMENT_2_FOUND");
        }
        if (kind == Kind.CHURCH_LECTERN || kind == Kind.CHURCH_SECOND) {
            StageThreeProgress.mark(player, "CHURCH_RELIEF_FRAGMENT_FOUND");
        }
        // This is checked on the team data, so whichever player completes the pair of grave claims
        // receives OLD_GRAVE_N01_FOUND, even if a teammate claimed the other one.
        if (teamClaims != null && teamClaims.hasClaimed("church_loose_grave_slab") && teamClaims.hasClaimed("church_evelina_rubbing")) {
            StageThreeProgress.mark(player, "OLD_GRAVE_N01_FOUND");
        }
        if (kind == Kind.CHURCH_LECTERN) {
            StageThreeProgress.mark(player, "OLD_GRAVE_CLUE_FOUND");
        }
        // The count must equal exactly three after this claim. For example, lectern, slab, then
        // rubbing makes three and fires the event; the fourth claim makes four and does not fire
        // it again.
        if (teamClaims != null && teamClaims.fragmentCount() == 3 && player instanceof ServerPlayer serverPlayer) {
            ChurchWhisperEvents.onThirdFragment(serverPlayer);
        }
        String message = switch (kind) {
            case CHURCH_LECTERN -> "message.welmevo_story.relief_fragment_found";
            case LOOSE_GRAVE_SLAB -> "message.welmevo_story.loose_grave_fragment_found";
            case EVELINA_RUBBING -> "message.welmevo_story.evelina_rubbing_found";
            case CHURCH_SECOND -> "message.welmevo_story.church_second_fragment_found";
        };
        player.displayClientMessage(Component.translatable(message), false);
        return InteractionResult.CONSUME;
    }
}
