/*
 * Keeps stage-three story states as player tags that start with PREFIX. Any state not listed in
 * PERSONAL_STATES is also written to the team's StoryTeamData and copied onto the tags of every
 * party member, while personal states touch only the acting player's tags. Writes save through
 * StoryStatePersistence only when some tag or team entry actually changed. has() can write as well
 * as read: it can promote two team-completion states, import the player's tags into team data, or
 * copy team states back onto the player.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.party.StoryPartyManager;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class StageThreeProgress {
    public static final String PREFIX = "welmevo_stage3_";

    // States kept per player; every other state is shared with the party.
    private static final Set<String> PERSONAL_STATES = Set.of(
            "PATIENT_SCENE_03",
            "DIALOG_04_STARTED",
            "DIALOG_04_COMPLETE",
            "ENTRANCE_HALL_ARRIVED",
            "ENTRANCE_SCREAM_PLAYED",
            "APPARITION_SEEN",
            "HORROR_ESCALATED",
            "PORTAL_REPULSION_HEARD",
            "CEMETERY_APPARITION_SEEN"
    );

    public static void mark(Player player, String state) {
        StoryTeamData data = StoryTeamData.get(player);
        if (data != null) data.reconcilePlayer(player);
        // addTag returns true only when the tag was newly added, so changed tracks whether
        // anything new happened and avoids saving on repeated marks.
        boolean changed = player.addTag(PREFIX + state);
        if (isShared(state)) {
            if (data != null) changed |= data.markState(state);
            if (player instanceof ServerPlayer serverPlayer) {
                List<ServerPlayer> members = StoryPartyManager.members(serverPlayer);
                for (ServerPlayer teammate : members) {
                    changed |= teammate.addTag(PREFIX + state);
                }
                // Saves every member, not just the caller, because each member's tags may have
                // changed.
                if (changed) members.forEach(StoryStatePersistence::save);
            }
        } else if (changed && player instanceof ServerPlayer serverPlayer) {
            StoryStatePersistence.save(serverPlayer);
        }
    }

    public static boolean has(Player player, String state) {
        StoryTeamData data = StoryTeamData.get(player);
        boolean mayImportLegacyTags = data == null || data.reconcilePlayer(player);
        // DIALOG_03_TEAM_COMPLETE counts as reached once this player has the personal
        // PATIENT_SCENE_03 tag, and mark then spreads the shared state to the party. The check for
        // DIALOG_04_TEAM_COMPLETE below works the same way with DIALOG_04_COMPLETE.
        if (state.equals("DIALOG_03_TEAM_COMPLETE")
                && player.getTags().contains(PREFIX + "PATIENT_SCENE_03")) {
            mark(player, state);
            return true;
        }
        if (state.equals("DIALOG_04_TEAM_COMPLETE")
                && player.getTags().contains(PREFIX + "DIALOG_04_COMPLETE")) {
            mark(player, state);
            return true;
        }
        // Player tags count only when there is no team data or it may take them over
        if (mayImportLegacyTags && player.getTags().contains(PREFIX + state)) {
            if (isShared(state) && data != null) data.markState(state);
            return true;
        }
        // Personal states live only in player tags, so for them a missing tag means false.
        if (!isShared(state)) return false;
        if (data != null && data.hasState(state)) {
            // Copies the team state onto this player's tags without saving, so the next check can
            // answer from the tag.
            player.addTag(PREFIX + state);
            return true;
        }
        return false;
    }
    public static void clear(Player player, String state) {
        // Personal states are removed only from this player. Shared ones are cleared from the team
        // data and from every member's tags.
        boolean changed = player.removeTag(PREFIX + state);
        if (!isShared(state)) {
            if (changed && player instanceof ServerPlayer serverPlayer) {
                StoryStatePersistence.save(serverPlayer);
            }
            return;
        }
        StoryTeamData data = StoryTeamData.get(player);
        if (data != null) changed |= data.clearState(state);
        if (player instanceof ServerPlayer serverPlayer) {
            List<ServerPlayer> members = StoryPartyManager.members(serverPlayer);
            for (ServerPlayer teammate : members) {
                changed |= teammate.removeTag(PREFIX + state);
            }
            if (changed) members.forEach(StoryStatePersistence::save);
        }
    }

    /**
     * Runs in two steps: it first pushes the player's shared tags into the team data when
     * reconcilePlayer allows it, then copies every team state onto the player. The import runs
     * first so that states held only by this player reach the team before the copy. Nothing is
     * saved here.
     */
    public static void sync(Player player) {
        StoryTeamData data = StoryTeamData.get(player);
        if (data == null) return;
        if (data.reconcilePlayer(player)) {
            player.getTags().stream()
                    .filter(tag -> tag.startsWith(PREFIX))
                    .map(tag -> tag.substring(PREFIX.length()))
                    .filter(StageThreeProgress::isShared)
                    .forEach(data::markState);
        }
        data.states().forEach(state -> player.addTag(PREFIX + state));
    }

    /**
     * Any name not in PERSONAL_STATES counts as shared, including names this class never lists.
     */
    private static boolean isShared(String state) {
        return !PERSONAL_STATES.contains(state);
    }

    private StageThreeProgress() {
    }
}
