/*
 * Maps a player's story progress to the translation key of their current objective. A teammate
 * capture wins over everything, choosing between escaping restraints and rescuing a teammate.
 * Otherwise the flags are gathered into a Progress record and checked from the latest stage back
 * to the earliest. An empty string means there is no objective, either because the story is
 * complete or because nothing has started.
 */
package de.welmevo.story.dialog;

import net.minecraft.server.level.ServerPlayer;

public final class StoryObjectiveResolver {
    public static String resolve(ServerPlayer player) {
        if (SanatoriumCaptureData.hasCaptive(player)) {
            return SanatoriumCaptureData.isCaptured(player)
                    ? "objective.welmevo_story.escape_restraints"
                    : "objective.welmevo_story.rescue_teammate";
        }
        // Each StageThreeProgress.has call can also write tags or team data, so resolving an
        // objective is not free of side effects.
        return resolve(new Progress(
                StoryPlayerData.isComplete(player), StageThreeProgress.has(player, "CHURCH_RELIEF_SOLVED"),
                StageThreeProgress.has(player, "LECTERN_OBJECTIVE"),
                ChurchServiceProgress.isComplete(player), StageThreeProgress.has(player, "CHURCH_SERVICE_ORDER_FOUND"),
                StageThreeProgress.has(player, "CHURCH_OBJECTIVE"), StageThreeProgress.has(player, "SANATORIUM_OBJECTIVE"),
                StageThreeProgress.has(player, "SANATORIUM_ROUTE_SOLVED"),
                StageThreeProgress.has(player, "ROUTE_PUZZLE_DISCOVERED"), StageThreeProgress.has(player, "WARD_C_DIRECTORY_FOUND"),
                StageThreeProgress.has(player, "QUARRY_OBJECTIVE") || player.getTags().contains("welmevo_dialog1_complete"),
                player.getTags().contains("welmevo_dialog0_complete")));
    }

    // Checks from the latest story stage back to the earliest
    static String resolve(Progress p) {
        if (p.complete()) return "";
        if (p.reliefSolved()) return "objective.welmevo_story.enter_portal";
        if (p.lecternObjective()) {
            // Example: with lecternObjective true, servicesComplete false and serviceOrderFound
            // true, the result is the restore_services key.
            if (p.servicesComplete()) return "objective.welmevo_story.solve_relief";
            if (p.serviceOrderFound()) return "objective.welmevo_story.restore_services";
            return "title.welmevo_story.lectern_objective";
        }
        if (p.churchObjective()) return "title.welmevo_story.church_objective";
        if (p.sanatoriumObjective()) {
            if (p.routeSolved()) return "objective.welmevo_story.follow_sanatorium_route";
            if (p.routePuzzleDiscovered()) return "objective.welmevo_story.reconstruct_route";
            if (p.wardCDirectoryFound()) return "objective.welmevo_story.investigate_ward_c";
            return "objective.welmevo_story.reach_sanatorium";
        }
        if (p.quarryObjective()) return "title.welmevo_story.quarry_objective";
        if (p.dialogZeroComplete()) return "title.welmevo_story.station_objective";
        return "";
    }

    private StoryObjectiveResolver() {
    }

    /**
     * The fields are positional booleans. The constructor call above must list them in this exact
     * order, or flags land in the wrong checks without any compile error.
     */
    record Progress(boolean complete,
                    boolean reliefSolved, boolean lecternObjective, boolean servicesComplete,
                    boolean serviceOrderFound, boolean churchObjective, boolean sanatoriumObjective,
                    boolean routeSolved, boolean routePuzzleDiscovered, boolean wardCDirectoryFound,
                    boolean quarryObjective, boolean dialogZeroComplete) {
    }
}
