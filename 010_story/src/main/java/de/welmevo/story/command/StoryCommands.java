/*
 * Builds the /tresor, /verfall and /story command trees, adds the node RegieCommands supplies, and
 * routes each leaf to a small handler that calls the story's managers and saved data, then tells
 * the typing player the outcome in chat. Most handlers end in message, result or run, so the
 * number returned to Brigadier (1 or 0) matches the text the player sees. The class also applies
 * puzzle actions sent by the client through handlePuzzleAction, re-checking reach, block type,
 * inserted piece and board membership before any block changes. Reach checks share REACH_SQR, and
 * crosshair lookups share lookedAt.
 */
package de.welmevo.story.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import de.welmevo.story.block.ChurchReliefPanelBlock;
import de.welmevo.story.block.DecayRemovalManager;
import de.welmevo.story.block.RoutePanelBlock;
import de.welmevo.story.block.SafeBlockEntity;
import de.welmevo.story.block.SanatoriumAtmosphereSequence;
import de.welmevo.story.block.StoryDoorData;
import de.welmevo.story.block.StructuralDecayManager;
import de.welmevo.story.block.VaultSealBlock;
import de.welmevo.story.block.VaultSealData;
import de.welmevo.story.dialog.ApparitionManager;
import de.welmevo.story.dialog.ChurchHorrorData;
import de.welmevo.story.dialog.ChurchHorrorManager;
import de.welmevo.story.dialog.ChurchServiceProgress;
import de.welmevo.story.dialog.DialogFourManager;
import de.welmevo.story.dialog.DialogOneCameraData;
import de.welmevo.story.dialog.DialogOneManager;
import de.welmevo.story.dialog.DialogThreeManager;
import de.welmevo.story.dialog.DialogZeroManager;
import de.welmevo.story.dialog.HorrorDirectorManager;
import de.welmevo.story.dialog.RoadHorrorManager;
import de.welmevo.story.dialog.SanatoriumCaptureData;
import de.welmevo.story.entity.SanatoriumPursuerManager;
import de.welmevo.story.network.PuzzleActionPayload;
import de.welmevo.story.permission.StoryPermissions;
import de.welmevo.story.regie.RegieCommands;
import de.welmevo.story.reset.StoryResetService;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * All members are static; register is the entry point for the command event and handlePuzzleAction
 * the entry point for puzzle payloads.
 */
public final class StoryCommands {
    /**
     * Camera points are stored at eye height and read by the cutscene cameras and the entrance
     * hall teleport.
     */
    private static final List<String> CAMERA_POINTS = List.of("dialog0_start", "dialog0_ende", "bahnhof_start", "bahnhof_ende", "amt_start", "amt_ende",
            "steinbruch_start", "steinbruch_ende", "dialog3_kamera_start", "dialog3_kamera_mitte", "dialog3_kamera_wand", "dialog3_eingangshalle");
    /**
     * Walk targets are stored at feet height, because the NPCs walk onto them.
     */
    private static final List<String> WALK_TARGETS = List.of("dialog3_elias_ziel", "apparition_ziel");
    /**
     * 64 is 8 blocks squared, the same reach the safe's menu allows.
     */
    private static final double REACH_SQR = 64.0D;

    /**
     * No instances are created; the class only groups static handlers.
     */
    private StoryCommands() {}

    /**
     * Adds four root nodes in turn: tresor, verfall, the node from RegieCommands, and story. The
     * tresor root itself has no requires, so every player can reach it. verfall and story put
     * StoryPermissions::isAdmin on their root, so their whole subtree is hidden from everyone
     * else.
     */
    public static void register(RegisterCommandsEvent event) {
        // Brigadier enforces the argument ranges before any executor runs: struktur radius 1 to
        // 64, bereinigen radius 1 to 512, staerke 0 to 100 and schritte 1 to 50. A radius of 65
        // for vorschau therefore fails parsing, and StructuralDecayManager is never called.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // /tresor is open to every player, because SafeCodeScreen sends it for whoever dialled the
        // code. Only "set" is limited to admins, as in SafeBlock's set mode.
        dispatcher.register(Commands.literal("tresor")
                .then(Commands.literal("set").requires(StoryPermissions::isAdmin)
                        .then(Commands.argument("kombination", StringArgumentType.word()).executes(c -> setSafeCode(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "kombination")))))
                .then(Commands.argument("kombination", StringArgumentType.word()).executes(c -> openSafe(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "kombination")))));
        // Strength is a percentage; rueckgaengig without a number undoes the newest run, as the
        // hint printed after anwenden suggests.
        dispatcher.register(Commands.literal("verfall").requires(StoryPermissions::isAdmin)
                .then(Commands.literal("struktur")
                        .then(Commands.literal("vorschau").then(Commands.argument("radius", IntegerArgumentType.integer(1, 64)).then(Commands.argument("staerke", IntegerArgumentType.integer(0, 100))
                                .executes(c -> StructuralDecayManager.preview(c.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(c, "radius"), IntegerArgumentType.getInteger(c, "staerke"))))))
                        .then(Commands.literal("anwenden").then(Commands.argument("radius", IntegerArgumentType.integer(1, 64)).then(Commands.argument("staerke", IntegerArgumentType.integer(0, 100))
                                .executes(c -> StructuralDecayManager.apply(c.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(c, "radius"), IntegerArgumentType.getInteger(c, "staerke"))))))
                        .then(Commands.literal("rueckgaengig").executes(c -> StructuralDecayManager.undo(c.getSource().getPlayerOrException(), 1))
                                .then(Commands.argument("schritte", IntegerArgumentType.integer(1, 50)).executes(c -> StructuralDecayManager.undo(c.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(c, "schritte")))))
                        .then(Commands.literal("verlauf").executes(c -> StructuralDecayManager.history(c.getSource().getPlayerOrException()))))
                .then(Commands.literal("bereinigen").then(Commands.argument("radius", IntegerArgumentType.integer(1, 512)).executes(c -> removeDecay(c.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(c, "radius"))))));
        // The Regie node is registered exactly as RegieCommands builds it, including whatever
        // requirements it sets itself.
        dispatcher.register(RegieCommands.node());
        // The story tree is built in storyNode and added last.
        dispatcher.register(storyNode());
    }

    /**
     * The admin and test tree. Every subcommand runs for the admin who types it, at the admin's
     * position and in the admin's level.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> storyNode() {
        // The isAdmin check on this root covers every branch below it. Each executor calls
        // getPlayerOrException, so running a subcommand from the console or a command block raises
        // a command error instead of acting. Other ranges are enforced here too: kirche bereich 1
        // to 512 (55 when left out), horror stufe 1 to 3 and horror ereignis 0 to 5.
        return Commands.literal("story").requires(StoryPermissions::isAdmin)
                .then(Commands.literal("kamera").then(Commands.argument("punkt", StringArgumentType.word())
                        .suggests((c, builder) -> {
                            // The suggestions are only hints for tab completion. The word argument
                            // accepts any key, and setCamera passes it unchanged to
                            // DialogOneCameraData, so a mistyped name is handed on as typed.
                            for (String point : CAMERA_POINTS) builder.suggest(point);
                            // Returns the collected suggestions to the client as the completion
                            // result.
                            return builder.buildFuture();
                        })
                        .executes(c -> setCamera(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "punkt")))))
                .then(Commands.literal("position").then(Commands.argument("punkt", StringArgumentType.word())
                        .suggests((c, builder) -> {
                            // Offers the feet-height walk targets, kept apart from the eye-height
                            // camera points because they are stored differently.
                            for (String point : WALK_TARGETS) builder.suggest(point);
                            // As with camera points, any typed word still reaches setPosition.
                            return builder.buildFuture();
                        })
                        .executes(c -> setPosition(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "punkt")))))
                .then(Commands.literal("npc")
                        .then(Commands.literal("altermann")
                                .then(Commands.literal("binden").then(Commands.argument("npc", EntityArgument.entity()).executes(c -> bindOldMan(c.getSource().getPlayerOrException(), EntityArgument.getEntity(c, "npc"))))))
                        .then(Commands.literal("elias1")
                                .then(Commands.literal("binden").then(Commands.argument("npc", EntityArgument.entity()).executes(c -> bindEliasOne(c.getSource().getPlayerOrException(), EntityArgument.getEntity(c, "npc"))))))
                        .then(Commands.literal("elias3")
                                .then(Commands.literal("binden").then(Commands.argument("npc", EntityArgument.entity()).executes(c -> bindEliasThree(c.getSource().getPlayerOrException(), EntityArgument.getEntity(c, "npc")))))
                                .then(Commands.literal("versetzen").executes(c -> relocateEliasThree(c.getSource().getPlayerOrException()))))
                        .then(Commands.literal("erscheinung")
                                .then(Commands.literal("binden").then(Commands.argument("npc", EntityArgument.entity()).executes(c -> bindApparition(c.getSource().getPlayerOrException(), EntityArgument.getEntity(c, "npc")))))
                                .then(Commands.literal("versetzen").executes(c -> relocateApparition(c.getSource().getPlayerOrException())))))
                .then(Commands.literal("dialog0")
                        .then(Commands.literal("test").executes(c -> run(c.getSource().getPlayerOrException(), DialogZeroManager::test, "Dialog 0 gestartet.", "Dialog 0 konnte nicht gestartet werden.")))
                        .then(Commands.literal("ueberspringen").executes(c -> run(c.getSource().getPlayerOrException(), DialogZeroManager::skip, "Dialog 0 übersprungen.", "Dialog 0 läuft nicht."))))
                .then(Commands.literal("dialog1")
                        .then(Commands.literal("test").executes(c -> run(c.getSource().getPlayerOrException(), DialogOneManager::test, "Dialog 1 gestartet.", "Dialog 1 konnte nicht gestartet werden.")))
                        .then(Commands.literal("ueberspringen").executes(c -> run(c.getSource().getPlayerOrException(), DialogOneManager::skip, "Dialog 1 übersprungen.", "Dialog 1 läuft nicht."))))
                .then(Commands.literal("dialog3")
                        .then(Commands.literal("test").executes(c -> run(c.getSource().getPlayerOrException(), DialogThreeManager::test, "Dialog 3 gestartet.", "Dialog 3 konnte nicht gestartet werden.")))
                        .then(Commands.literal("ueberspringen").executes(c -> run(c.getSource().getPlayerOrException(), DialogThreeManager::skip, "Dialog 3 übersprungen.", "Dialog 3 läuft nicht.")))
                        .then(Commands.literal("ausloesen").executes(c -> triggerDialogThree(c.getSource().getPlayerOrException()))))
                .then(Commands.literal("dialog4")
                        .then(Commands.literal("test").executes(c -> run(c.getSource().getPlayerOrException(), DialogFourManager::test, "Dialog 4 gestartet.", "Dialog 4 konnte nicht gestartet werden.")))
                        .then(Commands.literal("ueberspringen").executes(c -> run(c.getSource().getPlayerOrException(), DialogFourManager::skip, "Dialog 4 übersprungen.", "Dialog 4 läuft nicht.")))
                        .then(Commands.literal("ausloesen").executes(c -> run(c.getSource().getPlayerOrException(), DialogFourManager::trigger, "Dialog 4 ausgelöst.", "Dialog 4 wurde nicht ausgelöst (Fortschritt fehlt, bereits gesehen oder läuft schon)."))))
                .then(Commands.literal("erscheinung")
                        .then(Commands.literal("test").executes(c -> testApparition(c.getSource().getPlayerOrException()))))
                .then(Commands.literal("kirche")
                        // Without a radius the church sphere keeps the 55 blocks ChurchHorrorData
                        // starts with.
                        .then(Commands.literal("bereich").executes(c -> setChurchArea(c.getSource().getPlayerOrException(), 55))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 512)).executes(c -> setChurchArea(c.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(c, "radius")))))
                        .then(Commands.literal("gottesdienst").executes(c -> completeChurchService(c.getSource().getPlayerOrException()))))
                .then(Commands.literal("horror")
                        .then(Commands.literal("kirche")
                                .then(Commands.literal("an").executes(c -> churchHorrorTest(c.getSource().getPlayerOrException(), true)))
                                .then(Commands.literal("aus").executes(c -> churchHorrorTest(c.getSource().getPlayerOrException(), false))))
                        .then(Commands.literal("strasse")
                                .then(Commands.literal("an").executes(c -> roadHorrorTest(c.getSource().getPlayerOrException(), true)))
                                .then(Commands.literal("aus").executes(c -> roadHorrorTest(c.getSource().getPlayerOrException(), false))))
                        .then(Commands.literal("direktor")
                                .then(Commands.literal("an").executes(c -> directorTest(c.getSource().getPlayerOrException(), true)))
                                .then(Commands.literal("aus").executes(c -> directorTest(c.getSource().getPlayerOrException(), false))))
                        .then(Commands.literal("stufe").then(Commands.argument("stufe", IntegerArgumentType.integer(1, 3)).executes(c -> forceDirectorLevel(c.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(c, "stufe")))))
                        .then(Commands.literal("automatik").executes(c -> directorAutomatic(c.getSource().getPlayerOrException())))
                        .then(Commands.literal("ereignis").then(Commands.argument("ereignis", IntegerArgumentType.integer(0, 5)).executes(c -> directorEvent(c.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(c, "ereignis")))))
                        .then(Commands.literal("status").executes(c -> directorStatus(c.getSource().getPlayerOrException()))))
                .then(Commands.literal("siegel")
                        .then(Commands.literal("bauen").executes(c -> buildSeal(c.getSource().getPlayerOrException())))
                        .then(Commands.literal("oeffnen").executes(c -> openSeal(c.getSource().getPlayerOrException())))
                        .then(Commands.literal("zuruecksetzen").executes(c -> resetSeal(c.getSource().getPlayerOrException())))
                        .then(Commands.literal("wasser").executes(c -> waterSeal(c.getSource().getPlayerOrException()))))
                .then(Commands.literal("sanatorium")
                        .then(Commands.literal("tueren").then(Commands.literal("schliessen").executes(c -> closeSanatoriumDoors(c.getSource().getPlayerOrException()))))
                        .then(Commands.literal("atmosphaere").executes(c -> startAtmosphere(c.getSource().getPlayerOrException())))
                        .then(Commands.literal("verfolger").executes(c -> spawnPursuer(c.getSource().getPlayerOrException())))
                        .then(Commands.literal("betten").executes(c -> registeredBeds(c.getSource().getPlayerOrException()))))
                .then(Commands.literal("zuruecksetzen").executes(c -> resetParty(c.getSource().getPlayerOrException())));
    }

    /**
     * Opens the safe's menu only when a safe is in the crosshair within reach and the typed
     * combination, after normalizing, equals the stored code.
     */
    private static int openSafe(ServerPlayer p, String input) {
        SafeBlockEntity safe = safeInReach(p);
        if (safe == null) return message(p, "Kein Tresor in Reichweite.", false);
        // Normalizing first means any spelling that normalizeCombination maps to the stored form
        // is accepted; input it rejects comes back as null.
        String combination = SafeBlockEntity.normalizeCombination(input);
        // Malformed input and a wrong combination get the same reply and a result of 0, so the
        // player cannot tell which case applied.
        if (combination == null || !combination.equals(safe.getCode())) return message(p, "Die Kombination ist falsch.", false);
        // The block entity is passed as the menu provider; reach was already confirmed through
        // stillValid in safeInReach.
        p.openMenu(safe);
        return 1;
    }

    /**
     * Reached only through the admin-only set literal; it uses the same crosshair and reach lookup
     * as openSafe, so an admin must be looking at the safe to change it.
     */
    private static int setSafeCode(ServerPlayer p, String input) {
        SafeBlockEntity safe = safeInReach(p);
        if (safe == null) return message(p, "Kein Tresor in Reichweite.", false);
        String combination = SafeBlockEntity.normalizeCombination(input);
        // setCode ignores invalid input, so it is checked here to tell the admin.
        if (combination == null) return message(p, "Ungültige Kombination. Erwartet werden drei wechselnde Drehungen von 0 bis 39, z. B. " + SafeBlockEntity.DEFAULT_COMBINATION + ".", false);
        // The normalized form is stored, so a later openSafe compares like with like.
        safe.setCode(combination);
        // The reply echoes the normalized combination, which may differ from what the admin typed.
        return message(p, "Tresorkombination gesetzt: " + combination, true);
    }

    /**
     * The safe is the block in the crosshair. The screen that sends the combination is opened
     * from that block, and the player cannot turn while it is open.
     */
    private static SafeBlockEntity safeInReach(ServerPlayer p) {
        // The 8-block ray matches the 8 blocks behind REACH_SQR.
        BlockPos pos = lookedAt(p, 8D);
        if (pos == null) return null;
        // Both conditions must hold: the block entity must be a safe, and the safe's own
        // stillValid must accept the player. If either fails, null is returned and the caller
        // reports that no safe is in reach.
        return p.level().getBlockEntity(pos) instanceof SafeBlockEntity safe && safe.stillValid(p) ? safe : null;
    }

    /**
     * The result is always 1, even when an earlier cleanup job was cancelled to make room for this
     * one.
     */
    private static int removeDecay(ServerPlayer p, int radius) {
        // start reports the start itself; false only means a running job was replaced.
        if (!DecayRemovalManager.start(p, radius)) p.sendSystemMessage(Component.literal("Die vorherige Verfallsbereinigung wurde abgebrochen und ersetzt."));
        return 1;
    }

    /**
     * Stores the point under the given key from the admin's current position. The coordinates in
     * the reply are the admin's block position, not the eye-level point that was saved.
     */
    private static int setCamera(ServerPlayer p, String key) {
        DialogOneCameraData.get(p.serverLevel()).set(key, p);
        return message(p, "Kamerapunkt '" + key + "' auf Augenhöhe gespeichert bei " + coords(p.blockPosition()) + ".", true);
    }

    /**
     * Same as setCamera but uses setPosition, which stores the point at feet height for NPCs to
     * walk onto.
     */
    private static int setPosition(ServerPlayer p, String key) {
        DialogOneCameraData.get(p.serverLevel()).setPosition(key, p);
        return message(p, "Zielpunkt '" + key + "' auf Fußhöhe gespeichert bei " + coords(p.blockPosition()) + ".", true);
    }

    /**
     * Binding can fail; when DialogZeroManager.bindOldMan returns false, the command returns 0 and
     * sends the failure text.
     */
    private static int bindOldMan(ServerPlayer p, Entity npc) {
        return result(p, DialogZeroManager.bindOldMan(npc), "Alter Mann für Dialog 0 gebunden.", "Elias kann nicht als alter Mann gebunden werden.");
    }

    /**
     * bindElias returns nothing this code checks, so success is always reported.
     */
    private static int bindEliasOne(ServerPlayer p, Entity npc) {
        DialogOneManager.bindElias(npc);
        return message(p, "Elias für Dialog 1 gebunden.", true);
    }

    /**
     * As with dialog 1, success is always reported whatever bindElias did.
     */
    private static int bindEliasThree(ServerPlayer p, Entity npc) {
        DialogThreeManager.bindElias(npc);
        return message(p, "Elias für Dialog 3 gebunden.", true);
    }

    /**
     * Moves the bound dialog 3 NPC to the admin; a false result from relocateElias yields 0 and
     * the failure text.
     */
    private static int relocateEliasThree(ServerPlayer p) {
        return result(p, DialogThreeManager.relocateElias(p), "Elias (Dialog 3) steht nun hier.", "Kein Elias für Dialog 3 gefunden, oder Dialog 3 läuft gerade.");
    }

    /**
     * Success is always reported, because bind returns nothing this code checks.
     */
    private static int bindApparition(ServerPlayer p, Entity npc) {
        ApparitionManager.bind(npc);
        return message(p, "Erscheinung gebunden.", true);
    }

    /**
     * Moves the bound apparition to the admin; relocate returning false gives a result of 0.
     */
    private static int relocateApparition(ServerPlayer p) {
        return result(p, ApparitionManager.relocate(p), "Erscheinung steht nun hier.", "Keine Erscheinung gefunden, oder sie läuft gerade.");
    }

    private static int triggerDialogThree(ServerPlayer p) {
        // The admin's current position is passed as the point where the dialog is triggered.
        return result(p, DialogThreeManager.trigger(p, p.position()), "Dialog 3 ausgelöst.", "Dialog 3 wurde nicht ausgelöst.");
    }

    private static int testApparition(ServerPlayer p) {
        // Starts the apparition as if triggered at the admin's position; the failure text lists
        // the causes the admin should check.
        return result(p, ApparitionManager.triggerTest(p, p.position()), "Erscheinung läuft.", "Erscheinung konnte nicht starten (keine Erscheinung, kein Ziel 'apparition_ziel' oder sie läuft schon).");
    }

    private static int setChurchArea(ServerPlayer p, int radius) {
        // The exact position becomes the sphere's centre, while the reply shows only the block
        // coordinates.
        ChurchHorrorData.get(p.serverLevel()).set(p.serverLevel(), p.position(), radius);
        return message(p, "Kirchenbereich gesetzt: Mittelpunkt " + coords(p.blockPosition()) + ", Radius " + radius + ".", true);
    }

    private static int completeChurchService(ServerPlayer p) {
        // Marks the church service as completed for this admin, so later steps can be tested
        // without playing through it.
        ChurchServiceProgress.completeForTest(p);
        return message(p, "Gottesdienst für den Test abgeschlossen.", true);
    }

    /**
     * Each horror test switch applies to the admin who types it, not to the whole server.
     */
    private static int churchHorrorTest(ServerPlayer p, boolean enabled) {
        ChurchHorrorManager.setTestMode(p, enabled);
        return message(p, "Kirchen-Horror-Test " + (enabled ? "an." : "aus."), true);
    }

    private static int roadHorrorTest(ServerPlayer p, boolean enabled) {
        RoadHorrorManager.setTestMode(p, enabled);
        return message(p, "Straßen-Horror-Test " + (enabled ? "an." : "aus."), true);
    }

    /**
     * Switches the director's test mode on or off for this admin only.
     */
    private static int directorTest(ServerPlayer p, boolean enabled) {
        HorrorDirectorManager.setTestMode(p, enabled);
        return message(p, "Horror-Regie-Test " + (enabled ? "an." : "aus."), true);
    }

    /**
     * The level is already limited to 1 to 3 by the argument, so no further check is done here.
     */
    private static int forceDirectorLevel(ServerPlayer p, int level) {
        HorrorDirectorManager.setForcedLevel(p, level);
        return message(p, "Horror-Regie: Stufe " + level + " erzwungen.", true);
    }

    private static int directorAutomatic(ServerPlayer p) {
        // Ends a forced level so the director chooses levels on its own again.
        HorrorDirectorManager.setAutomatic(p);
        return message(p, "Horror-Regie wieder automatisch.", true);
    }

    private static int directorEvent(ServerPlayer p, int event) {
        // Brigadier lets through 0 to 5; the manager decides which of those numbers exist, and a
        // false answer is reported as unknown.
        return result(p, HorrorDirectorManager.triggerTestEvent(p, event), "Horror-Ereignis " + event + " ausgelöst.", "Unbekanntes Horror-Ereignis: " + event);
    }

    private static int directorStatus(ServerPlayer p) {
        // The status text comes entirely from HorrorDirectorManager and is only prefixed here.
        return message(p, "Horror-Regie: " + HorrorDirectorManager.status(p), true);
    }

    /**
     * The seal replaces the floor under the admin, its forward side facing where the admin looks.
     */
    private static int buildSeal(ServerPlayer p) {
        // The centre is the block under the admin's feet, so the admin ends up standing on the
        // seal's middle block.
        BlockPos center = p.blockPosition().below();
        // getDirection gives the admin's horizontal facing, which sets the seal's forward side.
        VaultSealBlock.build(p.serverLevel(), center, p.getDirection());
        return message(p, "Siegel gebaut bei " + coords(center) + ", Richtung " + p.getDirection().getName() + ".", true);
    }

    private static int openSeal(ServerPlayer p) {
        // Seal data is kept per level, so open, reset and water only act on a seal in the admin's
        // current dimension.
        return result(p, VaultSealData.get(p.serverLevel()).open(p.serverLevel()), "Siegel öffnet sich.", "Kein geschlossenes Siegel in dieser Dimension, oder es öffnet sich bereits.");
    }

    private static int resetSeal(ServerPlayer p) {
        // Rebuilds and closes the stored seal; false means this dimension has no seal stored.
        return result(p, VaultSealData.get(p.serverLevel()).reset(p.serverLevel()), "Siegel neu aufgebaut und geschlossen.", "Kein Siegel in dieser Dimension gespeichert.");
    }

    private static int waterSeal(ServerPlayer p) {
        // Shows the water mark on a closed seal; false means there is no closed seal here.
        return result(p, VaultSealData.get(p.serverLevel()).revealWithWater(p.serverLevel()), "Wasserzeichen am Siegel gezeigt.", "Kein geschlossenes Siegel in dieser Dimension.");
    }

    private static int closeSanatoriumDoors(ServerPlayer p) {
        // Only requests the closing, with the server passed along, so the reply says the doors are
        // being closed rather than that they are closed.
        StoryDoorData.get(p.serverLevel()).requestSanatoriumClose(p.getServer());
        return message(p, "Sanatoriumstüren werden geschlossen.", true);
    }

    private static int startAtmosphere(ServerPlayer p) {
        // The scene is started around the admin's block and returns counts of lamps, pipes and
        // machinery, which the reply reports.
        SanatoriumAtmosphereSequence.SceneResult scene = SanatoriumAtmosphereSequence.start(p.serverLevel(), p.blockPosition());
        return message(p, "Sanatorium-Atmosphäre gestartet: " + scene.lamps() + " Lampen, " + scene.pipes() + " Rohre, " + scene.machinery() + " Maschinen.", true);
    }

    /**
     * The pursuer rises on the block in the crosshair, which stands in for an anchor.
     */
    private static int spawnPursuer(ServerPlayer p) {
        // A longer ray than the safe's 8 blocks, so the anchor block can be up to 32 blocks away.
        BlockPos anchor = lookedAt(p, 32D);
        if (anchor == null) return message(p, "Kein Block im Fadenkreuz.", false);
        // The final true is passed to trySpawn unchanged; the failure text lists the reasons the
        // admin should check.
        return result(p, SanatoriumPursuerManager.trySpawn(p.serverLevel(), anchor, true), "Verfolger erscheint bei " + coords(anchor) + ".", "Verfolger konnte nicht erscheinen (kein Ziel in 32 Blöcken, schon einer in der Nähe oder kein Platz über dem Block).");
    }

    private static int registeredBeds(ServerPlayer p) {
        // Prints the count of registered beds against MAX_CELLS, for example 3/8 when MAX_CELLS is
        // 8.
        return message(p, "Registrierte Fixierbetten: " + SanatoriumCaptureData.registeredBeds(p.serverLevel()) + "/" + SanatoriumCaptureData.MAX_CELLS + ".", true);
    }

    private static int resetParty(ServerPlayer p) {
        // Without a server nothing is sent and the command returns 0.
        MinecraftServer server = p.getServer();
        if (server == null) return 0;
        // The notice goes out before the reset starts, because the result arrives later.
        p.sendSystemMessage(Component.literal("Story der Gruppe wird zurückgesetzt..."));
        // The database commits finish on the database thread; the answer goes back through the
        // server thread.
        StoryResetService.resetAll(p).whenComplete((ok, error) -> server.execute(() -> p.sendSystemMessage(Component.literal(
                error == null && Boolean.TRUE.equals(ok) ? "Story der Gruppe zurückgesetzt." : "Story zurückgesetzt, aber die Datenbank hat nicht jeden Eintrag bestätigt."))));
        // Returns 1 right away, before the reset finishes, so a successful command result does not
        // mean every entry was confirmed.
        return 1;
    }

    /**
     * Runs a rotate, swap or check sent by RoutePuzzleScreen or ChurchReliefScreen. The positions
     * come from the client as sent, so each is checked against the player's own level, reach,
     * block, inserted piece and board before anything changes. Anything that fails is ignored.
     */
    public static void handlePuzzleAction(ServerPlayer player, PuzzleActionPayload payload) {
        // Null player or payload ends the call with no effect.
        if (player == null || payload == null) return;
        ServerLevel level = player.serverLevel();
        // Actions are compared with the constants in PuzzleActionPayload; any other value falls to
        // the empty default and is ignored.
        switch (payload.action()) {
            case PuzzleActionPayload.ROUTE_ROTATE -> rotateRoute(player, level, payload.first());
            case PuzzleActionPayload.ROUTE_SWAP -> swapRoute(player, level, payload.first(), payload.second());
            case PuzzleActionPayload.RELIEF_ROTATE -> rotateRelief(player, level, payload.first());
            case PuzzleActionPayload.RELIEF_SWAP -> swapRelief(player, level, payload.first(), payload.second());
            case PuzzleActionPayload.RELIEF_CHECK -> checkRelief(player, level, payload.first());
            default -> { }
        }
    }

    /**
     * Rejects the action unless the position is within reach and holds a route panel with a piece
     * inserted.
     */
    private static void rotateRoute(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!inReach(player, pos)) return;
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof RoutePanelBlock) || !state.getValue(RoutePanelBlock.INSERTED)) return;
        // Same turn and message as a plain click on the panel: 3 + 1 wraps to 0.
        int rotation = (state.getValue(RoutePanelBlock.ROTATION) + 1) & 3;
        level.setBlock(pos, state.setValue(RoutePanelBlock.ROTATION, rotation), Block.UPDATE_ALL);
        // The true flag shows the text above the hotbar; rotation 0 counts as aligned.
        player.displayClientMessage(Component.translatable(rotation == 0 ? "message.welmevo_story.plan_fragment_aligned" : "message.welmevo_story.plan_fragment_rotated"), true);
    }

    private static void swapRoute(ServerPlayer player, ServerLevel level, BlockPos first, BlockPos second) {
        // A swap with itself is dropped, and both positions must be within reach.
        if (first.equals(second) || !inReach(player, first) || !inReach(player, second)) return;
        BlockState firstState = level.getBlockState(first);
        BlockState secondState = level.getBlockState(second);
        // The pattern variables give the panel blocks, which placedFragment is later read from.
        if (!(firstState.getBlock() instanceof RoutePanelBlock firstPanel) || !(secondState.getBlock() instanceof RoutePanelBlock secondPanel)) return;
        if (!firstState.getValue(RoutePanelBlock.INSERTED) || !secondState.getValue(RoutePanelBlock.INSERTED)) return;
        // Both panels must belong to the board found around the first one.
        Map<Integer, BlockPos> board = RoutePanelBlock.findBoard(level, first);
        // Board positions are looked up from the first panel only, so a second panel on another
        // board fails this check even if it is in reach.
        if (!board.containsValue(first) || !board.containsValue(second)) return;
        // The pieces trade places with their rotations; the panels keep their own numbers.
        level.setBlock(first, firstState.setValue(RoutePanelBlock.PLACED_FRAGMENT, secondPanel.placedFragment(secondState)).setValue(RoutePanelBlock.ROTATION, secondState.getValue(RoutePanelBlock.ROTATION)), Block.UPDATE_ALL);
        level.setBlock(second, secondState.setValue(RoutePanelBlock.PLACED_FRAGMENT, firstPanel.placedFragment(firstState)).setValue(RoutePanelBlock.ROTATION, firstState.getValue(RoutePanelBlock.ROTATION)), Block.UPDATE_ALL);
    }

    /**
     * Turns a relief piece a quarter turn, with the same reach and inserted checks as for routes
     * but no message.
     */
    private static void rotateRelief(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!inReach(player, pos)) return;
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ChurchReliefPanelBlock) || !state.getValue(ChurchReliefPanelBlock.INSERTED)) return;
        // The same wrap as for routes: rotation 3 becomes 0.
        level.setBlock(pos, state.setValue(ChurchReliefPanelBlock.ROTATION, (state.getValue(ChurchReliefPanelBlock.ROTATION) + 1) & 3), Block.UPDATE_ALL);
    }

    /**
     * Mirrors swapRoute for relief panels: same position, reach, block type and inserted checks
     * come first.
     */
    private static void swapRelief(ServerPlayer player, ServerLevel level, BlockPos first, BlockPos second) {
        if (first.equals(second) || !inReach(player, first) || !inReach(player, second)) return;
        BlockState firstState = level.getBlockState(first);
        BlockState secondState = level.getBlockState(second);
        if (!(firstState.getBlock() instanceof ChurchReliefPanelBlock firstPanel) || !(secondState.getBlock() instanceof ChurchReliefPanelBlock secondPanel)) return;
        if (!firstState.getValue(ChurchReliefPanelBlock.INSERTED) || !secondState.getValue(ChurchReliefPanelBlock.INSERTED)) return;
        // Both panels must belong to the group found around the first one.
        Map<Integer, BlockPos> group = ChurchReliefPanelBlock.find(level, first);
        if (!group.containsValue(first) || !group.containsValue(second)) return;
        // Like the route swap, this relies on both states having been read before either write.
        level.setBlock(first, firstState.setValue(ChurchReliefPanelBlock.PLACED_FRAGMENT, secondPanel.placedFragment(secondState)).setValue(ChurchReliefPanelBlock.ROTATION, secondState.getValue(ChurchReliefPanelBlock.ROTATION)), Block.UPDATE_ALL);
        level.setBlock(second, secondState.setValue(ChurchReliefPanelBlock.PLACED_FRAGMENT, firstPanel.placedFragment(firstState)).setValue(ChurchReliefPanelBlock.ROTATION, firstState.getValue(ChurchReliefPanelBlock.ROTATION)), Block.UPDATE_ALL);
    }

    private static void checkRelief(ServerPlayer player, ServerLevel level, BlockPos anchor) {
        // Only the anchor's block type is checked here; whether a piece is inserted is left to the
        // completeness test below.
        if (!inReach(player, anchor) || !(level.getBlockState(anchor).getBlock() instanceof ChurchReliefPanelBlock)) return;
        // As a plain click on a filled panel: only a full group is tested.
        if (ChurchReliefPanelBlock.isComplete(level, anchor)) ChurchReliefPanelBlock.checkSolved(level, anchor, player);
        else player.displayClientMessage(Component.translatable("message.welmevo_story.relief_incomplete"), true);
    }

    /**
     * A null position counts as out of reach.
     */
    private static boolean inReach(ServerPlayer player, BlockPos pos) {
        // Distance is measured to the block's centre and compared squared: a centre 8.0 blocks
        // away gives 64 and passes, 8.1 blocks gives 65.61 and fails.
        return pos != null && player.distanceToSqr(pos.getCenter()) <= REACH_SQR;
    }

    // A missed ray still comes back as a BlockHitResult, so only actual block hits count.
    private static BlockPos lookedAt(ServerPlayer p, double distance) { HitResult r = p.pick(distance, 0F, false); return r instanceof BlockHitResult b && r.getType() == HitResult.Type.BLOCK ? b.getBlockPos() : null; }
    /**
     * Sends the text and returns 1 on success and 0 on failure as the command result.
     */
    private static int message(ServerPlayer p, String m, boolean ok) { p.sendSystemMessage(Component.literal(m)); return ok ? 1 : 0; }
    /**
     * Chooses the text by the outcome and passes the same flag on, so the result is 1 only when
     * the success text is sent.
     */
    private static int result(ServerPlayer p, boolean ok, String success, String failure) { return message(p, ok ? success : failure, ok); }
    /**
     * Adapts the managers' test, skip and trigger methods, which take the player and return true
     * or false, to the result helper.
     */
    private static int run(ServerPlayer p, Predicate<ServerPlayer> operation, String success, String failure) { return result(p, operation.test(p), success, failure); }
    /**
     * Formats a block position as X, Y and Z separated by spaces, for example 12 64 -30.
     */
    private static String coords(BlockPos p) { return p.getX() + " " + p.getY() + " " + p.getZ(); }
}
