/*
 * Enforces an ordered church ritual of water, then light, then bell, with three progress markers
 * per player. Each step first needs the order-found marker, and once the sequence is complete
 * every later step only shows an "active" message. A step out of order calls fail, which clears
 * all three markers, rings the failure bell twice, turns off nearby symbols and shows the
 * wrong-order message, so the player must start again with water. Each valid step messages the
 * player's party.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.block.ChurchMechanismSymbolBlock;
import de.welmevo.story.block.VaultSealData;
import de.welmevo.story.party.StoryPartyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class ChurchServiceProgress {
    private static final String WATER = "CHURCH_SERVICE_WATER";
    private static final String LIGHT = "CHURCH_SERVICE_LIGHT";
    private static final String COMPLETE = "CHURCH_SEQUENCE_SOLVED";
    public static boolean water(Player player, Level level, BlockPos pos) {
        if (!ready(player)) return false;
        if (isComplete(player)) { player.displayClientMessage(Component.translatable("message.welmevo_story.church_mechanism_active"), true); return true; }
        // Water is valid only as the first step. Pressing water again after water, or after light,
        // counts as a failure.
        if (StageThreeProgress.has(player, WATER) || StageThreeProgress.has(player, LIGHT)) { fail(player); return false; }
        clearSteps(player); StageThreeProgress.mark(player, WATER);
        // The vault seal reveal runs only on the server side.
        if (level instanceof ServerLevel server) VaultSealData.get(server).revealWithWater(server);
        notifyOnlineTeam(player, "message.welmevo_story.church_service_water"); return true; }

    public static boolean light(Player player, Level level, BlockPos pos) {
        if (!ready(player)) return false;
        if (isComplete(player)) { player.displayClientMessage(Component.translatable("message.welmevo_story.church_mechanism_active"), true); return true; }
        // Light needs water already marked and light not yet marked.
        if (!StageThreeProgress.has(player, WATER) || StageThreeProgress.has(player, LIGHT)) { fail(player); return false; }
        StageThreeProgress.mark(player, LIGHT);
        // Lights the symbol blocks around the interacted position, not around the player.
        if (level instanceof ServerLevel server) ChurchMechanismSymbolBlock.setLitAround(server, pos, true);
        notifyOnlineTeam(player, "message.welmevo_story.church_service_light");
        return true; }

    public static boolean bell(Player player, Level level, BlockPos pos) {
        if (!ready(player)) return false;
        if (isComplete(player)) { player.displayClientMessage(Component.translatable("message.welmevo_story.church_mechanism_active"), true); return true; }
        // The bell needs both earlier markers. Without them, for example bell right after water,
        // the sequence resets.
        if (!StageThreeProgress.has(player, WATER) || !StageThreeProgress.has(player, LIGHT)) { fail(player); return false; }
        StageThreeProgress.mark(player, COMPLETE);
        notifyOnlineTeam(player, "message.welmevo_story.church_service_bell"); return true; }
    public static boolean isComplete(Player player) { return StageThreeProgress.has(player, COMPLETE); }
    /**
     * Turns symbols off around the player's current block position.
     */
    public static void reset(Player player) {
        clearSteps(player);
        if (player instanceof ServerPlayer serverPlayer) ChurchMechanismSymbolBlock.setLitAround(serverPlayer.serverLevel(), serverPlayer.blockPosition(), false);
    }
    /**
     * Marks all three steps in order and lights the symbols around the player, skipping the
     * order-found check.
     */
    public static void completeForTest(ServerPlayer player) {
        clearSteps(player);
        StageThreeProgress.mark(player, WATER); StageThreeProgress.mark(player, LIGHT); StageThreeProgress.mark(player, COMPLETE);
        ChurchMechanismSymbolBlock.setLitAround(player.serverLevel(), player.blockPosition(), true); }

    /**
     * Gate for every step. Until the order-found marker exists, the player only sees an action-bar
     * hint and nothing is recorded.
     */
    private static boolean ready(Player player) {
        if (StageThreeProgress.has(player, "CHURCH_SERVICE_ORDER_FOUND")) return true;
        player.displayClientMessage(Component.translatable("message.welmevo_story.church_service_unknown"), true);
        return false; }

    private static void fail(Player player) {
        clearSteps(player);
        if (player instanceof ServerPlayer serverPlayer) {
            ChurchFailureBellManager.ringTwice(serverPlayer);
            ChurchMechanismSymbolBlock.setLitAround(serverPlayer.serverLevel(), serverPlayer.blockPosition(), false);
        }
        // The false overlay flag sends this to chat rather than the action bar.
        player.displayClientMessage(Component.translatable("message.welmevo_story.church_service_wrong"), false); }

    private static void clearSteps(Player player) {
        StageThreeProgress.clear(player, WATER);
        StageThreeProgress.clear(player, LIGHT);
        StageThreeProgress.clear(player, COMPLETE);
    }

    /**
     * On the server, every party member returned by StoryPartyManager gets the chat message. Any
     * other player instance shows it only to itself.
     */
    private static void notifyOnlineTeam(Player source, String translationKey) {
        if (source instanceof ServerPlayer serverPlayer) {
            for (ServerPlayer teammate : StoryPartyManager.members(serverPlayer))
                teammate.displayClientMessage(Component.translatable(translationKey), false);
        } else source.displayClientMessage(Component.translatable(translationKey), false); }

    private ChurchServiceProgress() {}
}
