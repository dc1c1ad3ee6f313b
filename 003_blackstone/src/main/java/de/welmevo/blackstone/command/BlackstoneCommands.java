/*
 * Defines the admin-only /bst command tree and passes each subcommand to the decay, vegetation or
 * lighting engine, then replies to the player in chat. Selection corners set with pos1 and pos2
 * are kept per player UUID in a static in-memory map. The analyse, vorschau and anwenden handlers
 * refuse to run until both corners are set. Each handler returns an int that Brigadier uses as the
 * command result: the count the engine reports, 1 for plain acknowledgements, or 0 after an error
 * message. An IllegalArgumentException from the decay engine becomes a red chat message rather
 * than a thrown command failure.
 */
package de.welmevo.blackstone.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import de.welmevo.blackstone.decay.DecayEngine;
import de.welmevo.blackstone.decay.LightingRepair;
import de.welmevo.blackstone.decay.VegetationEngine;
import de.welmevo.blackstone.permission.BlackstonePermissions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class BlackstoneCommands {
    /**
     * Not persisted, so corners are lost when the server stops. Entries are only ever added or
     * replaced, never removed, so the map holds one entry for every player who has set a corner.
     */
    private static final Map<UUID, Selection> SELECTIONS = new HashMap<>();

    public static void register(RegisterCommandsEvent event) {
        // The requires check on the root node gates every subcommand below it.
        // getPlayerOrException makes each subcommand fail when run by a non-player source.
        // Brigadier rejects out-of-range arguments before any handler runs: radius must be 2 to
        // 128, chunkradius 0 to 16 and stufe 1 to 5.
        event.getDispatcher().register(Commands.literal("bst")
                .requires(BlackstonePermissions::isAdmin)
                .executes(context -> help(context.getSource().getPlayerOrException()))
                .then(Commands.literal("pos1").executes(context -> setPosition(context.getSource().getPlayerOrException(), true)))
                .then(Commands.literal("pos2").executes(context -> setPosition(context.getSource().getPlayerOrException(), false)))
                .then(Commands.literal("vegetation").then(Commands.argument("radius", IntegerArgumentType.integer(2, 128))
                        .executes(context -> vegetation(context.getSource().getPlayerOrException(),
                                IntegerArgumentType.getInteger(context, "radius")))))
                .then(Commands.literal("licht")
                        .then(Commands.literal("reparieren")
                                .executes(context -> repairLighting(context.getSource().getPlayerOrException(), 4))
                        .then(Commands.argument("chunkradius", IntegerArgumentType.integer(0, 16))
                                .executes(context -> repairLighting(context.getSource().getPlayerOrException(),
                                        IntegerArgumentType.getInteger(context, "chunkradius"))))))
                // The decay commands exist both under `verfall` and directly under `/bst`,
                // so `/bst verfall analyse` and `/bst analyse` reach the same implementation.
                .then(Commands.literal("verfall")
                        .then(Commands.literal("analyse").executes(context -> analyze(context.getSource().getPlayerOrException())))
                        .then(Commands.literal("vorschau").then(Commands.argument("stufe", IntegerArgumentType.integer(1, 5))
                                .executes(context -> preview(context.getSource().getPlayerOrException(),
                                        IntegerArgumentType.getInteger(context, "stufe")))))
                        .then(Commands.literal("anwenden").then(Commands.argument("stufe", IntegerArgumentType.integer(1, 5))
                                .executes(context -> apply(context.getSource().getPlayerOrException(),
                                        IntegerArgumentType.getInteger(context, "stufe")))))
                        .then(Commands.literal("undo").executes(context -> undo(context.getSource().getPlayerOrException()))))
                .then(Commands.literal("analyse").executes(context -> analyze(context.getSource().getPlayerOrException())))
                .then(Commands.literal("vorschau").then(Commands.argument("stufe", IntegerArgumentType.integer(1, 5))
                        .executes(context -> preview(context.getSource().getPlayerOrException(),
                                IntegerArgumentType.getInteger(context, "stufe")))))
                .then(Commands.literal("anwenden").then(Commands.argument("stufe", IntegerArgumentType.integer(1, 5))
                        .executes(context -> apply(context.getSource().getPlayerOrException(),
                                IntegerArgumentType.getInteger(context, "stufe")))))
                .then(Commands.literal("undo").executes(context -> undo(context.getSource().getPlayerOrException()))));
    }

    /**
     * Returns 1 as a fixed success value, because this handler changes nothing.
     */
    private static int help(ServerPlayer player) {
        player.sendSystemMessage(Component.literal("Blackstone World: /bst pos1, /bst pos2, /bst vegetation <2-128>, /bst analyse, /bst vorschau <1-5>, /bst anwenden <1-5>, /bst undo, /bst licht reparieren <0-16>").withStyle(ChatFormatting.DARK_PURPLE));
        return 1;
    }

    private static int vegetation(ServerPlayer player, int radius) {
        VegetationEngine.Result result = VegetationEngine.apply(player, radius);
        player.sendSystemMessage(Component.literal("Vegetation im Radius " + radius + ": " + result.fertilized()
                + " freie Grasflächen begrünt; " + result.protectedAreas() + " Flächen nahe Mod-/Storyinhalten ausgelassen.")
                .withStyle(ChatFormatting.GREEN));
        // The command result is the number of fertilized surfaces, so a run that greens nothing
        // returns 0 even though it succeeded.
        return result.fertilized();
    }

    private static int repairLighting(ServerPlayer player, int chunkRadius) {
        LightingRepair.Result result = LightingRepair.rebuildBlockLight(player, chunkRadius);
        player.sendSystemMessage(Component.literal("Blocklicht wird in " + result.chunks()
                + " Chunks vollständig neu aufgebaut. Reale Lichtquellen bleiben erhalten.")
                .withStyle(ChatFormatting.AQUA));
        // Returns the number of chunks queued for relighting, as reported by LightingRepair.
        return result.chunks();
    }

    /**
     * Each call keeps the other corner. For example, pos2 at (10,70,5) followed by pos1 at
     * (0,64,0) gives Selection((0,64,0),(10,70,5)). The Selection(null, null) default covers a
     * player with no entry yet, so setting the first corner leaves the other one null.
     */
    private static int setPosition(ServerPlayer player, boolean first) {
        Selection old = SELECTIONS.getOrDefault(player.getUUID(), new Selection(null, null));
        // Uses the player's own current block position, not the block they are looking at.
        BlockPos pos = player.blockPosition();
        SELECTIONS.put(player.getUUID(), first ? new Selection(pos, old.second) : new Selection(old.first, pos));
        player.sendSystemMessage(Component.literal((first ? "Position 1" : "Position 2") + " gesetzt: " + pos.toShortString()).withStyle(ChatFormatting.DARK_PURPLE));
        return 1;
    }

    private static int analyze(ServerPlayer player) {
        // requireSelection has already sent the error message, so this only has to return 0.
        Selection selection = requireSelection(player); if (selection == null) return 0;
        try {
            DecayEngine.Analysis result = DecayEngine.analyze(player, selection.first, selection.second);
            player.sendSystemMessage(Component.literal("Blackstone-Analyse: " + result.volume() + " Blöcke, "
                    + result.candidates() + " sichere Verfallskandidaten, " + result.protectedBlocks()
                    + " Blöcke im Schutzbereich, " + result.foreignBlocks() + " Mod-/Fremdblöcke unverändert."));
            return result.candidates();
        } catch (IllegalArgumentException exception) { return error(player, exception.getMessage()); }
    }

    /**
     * Same flow as analyze, except that the stage is passed through and the reply counts the
     * marked sample positions.
     */
    private static int preview(ServerPlayer player, int stage) {
        Selection selection = requireSelection(player); if (selection == null) return 0;
        try {
            DecayEngine.Preview result = DecayEngine.preview(player, selection.first, selection.second, stage);
            player.sendSystemMessage(Component.literal("Vorschau Stufe " + stage + ": " + result.candidates()
                    + " Änderungen; " + result.particles() + " Stichproben sind violett markiert."));
            return result.candidates();
        } catch (IllegalArgumentException exception) { return error(player, exception.getMessage()); }
    }

    /**
     * Same flow as analyze. The command result is the number of changes the engine reports.
     */
    private static int apply(ServerPlayer player, int stage) {
        Selection selection = requireSelection(player); if (selection == null) return 0;
        try {
            DecayEngine.Result result = DecayEngine.apply(player, selection.first, selection.second, stage);
            player.sendSystemMessage(Component.literal("Verfall Stufe " + stage + " angewendet: " + result.changes()
                    + " Änderungen. Geschützte Inhalte und Modblöcke blieben unangetastet.").withStyle(ChatFormatting.GOLD));
            return result.changes();
        } catch (IllegalArgumentException exception) { return error(player, exception.getMessage()); }
    }

    private static int undo(ServerPlayer player) {
        // The result is read as a three-way signal. A negative value means the recorded undo
        // belongs to another dimension, 0 means there is nothing to undo, and a positive value is
        // the number of blocks restored.
        int restored = DecayEngine.undo(player);
        if (restored < 0) return error(player, "Undo befindet sich in einer anderen Dimension.");
        if (restored == 0) return error(player, "Keine Verfallsänderung zum Rückgängigmachen vorhanden.");
        player.sendSystemMessage(Component.literal(restored + " Blöcke vollständig wiederhergestellt.").withStyle(ChatFormatting.GREEN));
        return restored;
    }

    /**
     * Returns null after messaging the player when there is no entry or either corner is still
     * null. Callers must then return without touching the engine.
     */
    private static Selection requireSelection(ServerPlayer player) {
        Selection selection = SELECTIONS.get(player.getUUID());
        if (selection == null || selection.first == null || selection.second == null) {
            error(player, "Bitte zuerst /bst pos1 und /bst pos2 setzen.");
            return null;
        }
        return selection;
    }

    /**
     * Always returns 0, so handlers can return its result directly as a failed command result.
     */
    private static int error(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.RED));
        return 0;
    }

    /**
     * Either corner may be null while only one of pos1 and pos2 has been set.
     */
    private record Selection(BlockPos first, BlockPos second) {}
    /**
     * Only static members are used, so no instances are created.
     */
    private BlackstoneCommands() {}
}
