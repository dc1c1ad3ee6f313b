/*
 * Moves each quest through numbered stages kept in SideQuestData. Stage 0 means not started; start
 * moves it to 1. Clues are collected with discover, and controller then moves to 2. Correct
 * symbols in enterSymbol lead to 3, and a matching dial scan in controller reaches 4, where the
 * party is rewarded. Each progress change is followed by changed(), which marks the data dirty and
 * saves the story state of every party member. Wrong input adds failures, and those failures
 * unlock hints in requestHint. Rewards are given at most once per player through a tag, including
 * on login after completion.
 */
package de.welmevo.story.sidequest;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.party.StoryPartyManager;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class SideQuestManager {
    /**
     * The mask keeps the low three clue bits, so bitCount reports found clues out of 3; clues
     * 0b101 give 2.
     */
    private static final int ALL_CLUES = 7;
    private static final String REWARD_TAG_PREFIX = "welmevo_sidequest_reward_";

    public static void start(ServerPlayer player, SideQuestId quest) {
        SideQuestData data = SideQuestData.get(player.serverLevel());
        SideQuestData.Progress progress = data.progress(quest);
        // Only the first call changes state; later calls just repeat the status text for the
        // current stage.
        if (progress.stage() == 0) {
            progress.stage(1);
            changed(data, player);
            announceTeam(player, Component.translatable(quest.translation("started")).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            player.sendSystemMessage(Component.translatable(quest.translation("objective.1")));
        } else {
            player.sendSystemMessage(Component.translatable(quest.translation("status." + progress.stage())));
        }
    }

    public static void discover(ServerPlayer player, SideQuestId quest, int clue) {
        SideQuestData data = SideQuestData.get(player.serverLevel());
        SideQuestData.Progress progress = data.progress(quest);
        if (progress.stage() == 0) {
            player.displayClientMessage(Component.translatable("sidequest.welmevo_story.not_started"), true);
            return;
        }
        // Comparing the clue bits before and after discover tells a new clue from a duplicate, and
        // only new clues give an item and save.
        int before = progress.clues();
        progress.discover(clue);
        if (progress.clues() != before) {
            giveClue(player, quest, clue);
            changed(data, player);
            announceTeam(player, Component.translatable(quest.translation("clue_found"), Integer.bitCount(progress.clues() & ALL_CLUES), 3).withStyle(ChatFormatting.YELLOW));
            // The second objective is announced as soon as the last clue arrives while the quest
            // is still in stage 1.
            if (progress.hasAllClues() && progress.stage() == 1) announceTeam(player, Component.translatable(quest.translation("objective.2")));
        } else {
            player.displayClientMessage(Component.translatable("sidequest.welmevo_story.clue_known"), true);
        }
    }

    public static void controller(ServerPlayer player, SideQuestId quest, BlockPos controllerPos) {
        SideQuestData data = SideQuestData.get(player.serverLevel());
        SideQuestData.Progress progress = data.progress(quest);
        if (progress.stage() == 0) {
            player.displayClientMessage(Component.translatable("sidequest.welmevo_story.not_started"), true);
            return;
        }
        if (progress.stage() == 1) {
            // Stage 1 advances only with all clues; otherwise the player is told how many of 3 are
            // found.
            if (!progress.hasAllClues()) {
                player.sendSystemMessage(Component.translatable(quest.translation("missing_clues"), Integer.bitCount(progress.clues() & ALL_CLUES), 3));
                return;
            }
            progress.stage(2);
            // Clearing the entered sequence on entering stage 2 makes symbol input start from the
            // first symbol.
            progress.clearSequence();
            changed(data, player);
            announceTeam(player, Component.translatable(quest.translation("objective.2")));
        } else if (progress.stage() == 2) {
            player.sendSystemMessage(Component.translatable(quest.translation("sequence_waiting"), progress.sequence().size(), quest.sequence().length));
        } else if (progress.stage() == 3) {
            // In stage 3 the dials around this controller are read; a missing dial is reported
            // without counting a failure.
            int[] actual = scanDials(player.serverLevel(), controllerPos, quest);
            if (actual == null) {
                player.sendSystemMessage(Component.translatable(quest.translation("dials_missing")));
                return;
            }
            if (!Arrays.equals(actual, quest.dialTargets())) {
                // progress.fail runs before the fail helper, which reads failures() to decide on
                // the hint notice.
                progress.fail();
                changed(data, player);
                fail(player, quest, "dial_wrong");
                return;
            }
            progress.stage(4);
            changed(data, player);
            rewardTeam(player, quest);
        } else {
            player.sendSystemMessage(Component.translatable(quest.translation("complete")).withStyle(ChatFormatting.GREEN));
        }
    }

    public static void enterSymbol(ServerPlayer player, SideQuestId quest, int symbol) {
        SideQuestData data = SideQuestData.get(player.serverLevel());
        SideQuestData.Progress progress = data.progress(quest);
        // Symbols are rejected outside stage 2, with no failure recorded.
        if (progress.stage() != 2) {
            player.displayClientMessage(Component.translatable(quest.translation("sequence_locked")), true);
            return;
        }
        int[] target = quest.sequence();
        int index = progress.sequence().size();
        // The next expected position is the number of symbols already entered. For
        // THIRTEENTH_SIGN, after 2 and 0 are entered the index is 2, so only symbol 3 is accepted.
        if (index < target.length && target[index] == symbol) {
            progress.addSymbol(symbol);
            changed(data, player);
            // Pitch rises with the symbol, from 0.8 for symbol 0 to 1.25 for symbol 3.
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS, 0.7f, 0.8f + symbol * 0.15f);
            if (progress.sequence().size() == target.length) {
                // A full sequence moves the quest to stage 3 and clears the entry for later use.
                progress.stage(3);
                progress.clearSequence();
                changed(data, player);
                announceTeam(player, Component.translatable(quest.translation("objective.3")));
            } else {
                player.displayClientMessage(Component.translatable("sidequest.welmevo_story.symbol_accepted", progress.sequence().size(), target.length), true);
            }
        } else {
            progress.fail();
            // A wrong symbol drops all entered symbols, so the player restarts the sequence from
            // its first symbol.
            progress.clearSequence();
            changed(data, player);
            fail(player, quest, "sequence_wrong");
        }
    }

    public static void requestHint(ServerPlayer player, SideQuestId quest) {
        SideQuestData data = SideQuestData.get(player.serverLevel());
        SideQuestData.Progress progress = data.progress(quest);
        // The failure threshold is min(3, hints + 1) * 2: 2 failures for the first hint, 4 for the
        // second, 6 for the third. With 1 hint and 3 failures the threshold is 4, so the player is
        // told 1 more is needed.
        if (progress.failures() < Math.min(3, progress.hints() + 1) * 2) {
            player.sendSystemMessage(Component.translatable("sidequest.welmevo_story.hint_locked", Math.max(1, Math.min(3, progress.hints() + 1) * 2 - progress.failures())));
            return;
        }
        // At most three hints are revealed; after that the third hint is shown again without
        // saving.
        if (progress.hints() < 3) {
            progress.revealHint();
            changed(data, player);
        }
        // The stage is clamped to 1..3, so a finished quest shows stage 3 hints and an unstarted
        // one shows stage 1 hints.
        int stage = Math.max(1, Math.min(3, progress.stage()));
        int hint = Math.max(1, progress.hints());
        player.sendSystemMessage(Component.translatable(quest.translation("hint." + stage + "." + hint)).withStyle(ChatFormatting.AQUA));
    }

    // Reads the dial value of each node around the controller; null if any node has no dial.
    private static int[] scanDials(ServerLevel level, BlockPos center, SideQuestId quest) {
        int[] result = new int[]{-1, -1, -1, -1};
        // The scan covers a 25 by 13 by 25 box centred on the controller. If two dials of the same
        // quest share a node, the one visited later in iteration order overwrites the earlier
        // value.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-12, -6, -12), center.offset(12, 6, 12))) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof SideQuestDialBlock && state.getValue(SideQuestDialBlock.QUEST) == quest) {
                int node = state.getValue(SideQuestDialBlock.NODE);
                result[node] = state.getValue(SideQuestDialBlock.VALUE);
            }
        }
        // Any slot still at -1 means a node had no dial, so the whole scan counts as missing.
        for (int value : result) if (value < 0) return null;
        return result;
    }

    private static void giveClue(ServerPlayer player, SideQuestId quest, int clue) {
        ItemStack stack = StoryContent.sideQuestClue(quest, clue).get().getDefaultInstance();
        // The clue item is skipped when the inventory already holds it and is dropped at the
        // player's feet when it does not fit.
        if (!player.getInventory().contains(stack) && !player.addItem(stack)) player.drop(stack, false);
    }

    private static void rewardTeam(ServerPlayer source, SideQuestId quest) {
        announceTeam(source, Component.translatable(quest.translation("completed_title")).withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        // Every party member is rewarded, and grantReward's tag check keeps repeat calls from
        // paying twice.
        for (ServerPlayer teammate : StoryPartyManager.members(source)) {
            grantReward(teammate, quest);
            teammate.serverLevel().playSound(null, teammate.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 1f);
        }
    }

    public static void onLogin(ServerPlayer player) {
        SideQuestData data = SideQuestData.get(player.serverLevel());
        // Lets a player who logs in after their party finished a quest still receive the reward;
        // the tag blocks duplicates.
        for (SideQuestId quest : SideQuestId.values()) if (data.progress(quest).stage() >= 4) grantReward(player, quest);
    }

    public static void clearReward(ServerPlayer player, SideQuestId quest) {
        // Removing the tag lets the reward be granted again; the state is saved only when a tag
        // was actually removed.
        if (player.removeTag(REWARD_TAG_PREFIX + quest.getSerializedName())) StoryStatePersistence.save(player);
    }

    private static void grantReward(ServerPlayer player, SideQuestId quest) {
        String tag = REWARD_TAG_PREFIX + quest.getSerializedName();
        // The tag is the once-only guard, checked before any item or currency is given.
        if (player.getTags().contains(tag)) return;
        ItemStack trophy = StoryContent.sideQuestTrophy(quest).get().getDefaultInstance();
        if (!player.getInventory().contains(trophy) && !player.addItem(trophy)) player.drop(trophy, false);
        // Runs a currency command through the server command source with output suppressed, naming
        // the player by profile name.
        player.getServer().getCommands().performPrefixedCommand(player.getServer().createCommandSourceStack().withSuppressedOutput(), "hcoins give " + player.getGameProfile().getName() + " welmevo 100 1");
        // The tag is added only after the trophy and currency are handed out, and the state is
        // then saved.
        player.addTag(tag);
        player.sendSystemMessage(Component.translatable(quest.translation("reward")));
        StoryStatePersistence.save(player);
    }

    private static void fail(ServerPlayer player, SideQuestId quest, String suffix) {
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 0.9f, 0.5f);
        player.sendSystemMessage(Component.translatable(quest.translation(suffix)).withStyle(ChatFormatting.RED));
        SideQuestData.Progress progress = SideQuestData.get(player.serverLevel()).progress(quest);
        // The hint notice appears on every even failure count while fewer than three hints have
        // been revealed.
        if (progress.failures() % 2 == 0 && progress.hints() < 3) player.sendSystemMessage(Component.translatable("sidequest.welmevo_story.hint_available"));
    }

    private static void announceTeam(ServerPlayer source, Component message) {
        StoryPartyManager.members(source).forEach(player -> player.sendSystemMessage(message));
    }

    private static void changed(SideQuestData data, ServerPlayer source) {
        data.changed();
        // Progress is saved for the whole party, since every member shares it.
        StoryPartyManager.members(source).forEach(StoryStatePersistence::save);
    }

    private SideQuestManager() { }
}
