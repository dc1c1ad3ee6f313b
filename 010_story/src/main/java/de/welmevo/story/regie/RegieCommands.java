/*
 * Registers the admin-only "regie" command tree and turns each subcommand into edits of the
 * per-level RegieData store: door anchors, links between anchors, trigger areas and scene zones
 * with captured snapshot variants. Zone and trigger creation read two corners that the player
 * first marks with pos1 and pos2, kept per player in an in-memory map, so those two commands must
 * come first and in the same dimension. Applying a scene and the emergency reset are delegated to
 * RegieManager. Each handler reports through message and returns 1 on success or 0 on refusal as
 * the command result.
 */
package de.welmevo.story.regie;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import de.welmevo.story.permission.StoryPermissions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class RegieCommands {
    /**
     * Corner selections keyed by player UUID, held only in this static map and never written into
     * RegieData; the shown code replaces entries but never removes them.
     */
    private static final Map<UUID, Selection> SELECTIONS = new HashMap<>();
    private RegieCommands() {}

    /**
     * The requires check gates every subcommand at once. Every executes calls
     * getPlayerOrException, so a non-player source gets an exception instead of a result. Links
     * without an explicit sperr_ticks get 40, and the explicit value is limited by Brigadier to
     * 8..1200. "zone original <zone>" reuses apply with the fixed variant name "original".
     */
    public static LiteralArgumentBuilder<CommandSourceStack> node() {
        return Commands.literal("regie").requires(StoryPermissions::isAdmin)
                .then(Commands.literal("tuer")
                        .then(Commands.literal("setzen").then(Commands.argument("id", StringArgumentType.word()).executes(c -> setDoor(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "id")))))
                        .then(Commands.literal("loeschen").then(Commands.argument("id", StringArgumentType.word()).executes(c -> removeDoor(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "id")))))
                        .then(Commands.literal("liste").executes(c -> listDoors(c.getSource().getPlayerOrException()))))
                .then(Commands.literal("verbinden").then(Commands.argument("quelle", StringArgumentType.word()).then(Commands.argument("ziel", StringArgumentType.word())
                        .executes(c -> link(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "quelle"), StringArgumentType.getString(c, "ziel"), null, null, 40))
                        .then(Commands.literal("szene").then(Commands.argument("zone", StringArgumentType.word()).then(Commands.argument("variante", StringArgumentType.word())
                                .executes(c -> link(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "quelle"), StringArgumentType.getString(c, "ziel"), StringArgumentType.getString(c, "zone"), StringArgumentType.getString(c, "variante"), 40))
                                .then(Commands.argument("sperr_ticks", IntegerArgumentType.integer(8, 1200)).executes(c -> link(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "quelle"), StringArgumentType.getString(c, "ziel"), StringArgumentType.getString(c, "zone"), StringArgumentType.getString(c, "variante"), IntegerArgumentType.getInteger(c, "sperr_ticks"))))))))))
                .then(Commands.literal("trennen").then(Commands.argument("quelle", StringArgumentType.word()).executes(c -> unlink(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "quelle")))))
                .then(Commands.literal("ausloeser")
                        .then(Commands.literal("erstellen").then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("ziel", StringArgumentType.word()).executes(c -> createTrigger(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "id"), StringArgumentType.getString(c, "ziel"), null, null))
                                .then(Commands.literal("szene").then(Commands.argument("zone", StringArgumentType.word()).then(Commands.argument("variante", StringArgumentType.word())
                                        .executes(c -> createTrigger(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "id"), StringArgumentType.getString(c, "ziel"), StringArgumentType.getString(c, "zone"), StringArgumentType.getString(c, "variante")))))))))
                        .then(Commands.literal("loeschen").then(Commands.argument("id", StringArgumentType.word()).executes(c -> removeTrigger(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "id"))))))
                .then(Commands.literal("zone")
                        .then(Commands.literal("pos1").executes(c -> select(c.getSource().getPlayerOrException(), true)))
                        .then(Commands.literal("pos2").executes(c -> select(c.getSource().getPlayerOrException(), false)))
                        .then(Commands.literal("erstellen").then(Commands.argument("id", StringArgumentType.word()).executes(c -> createZone(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "id")))))
                        .then(Commands.literal("variante").then(Commands.argument("zone", StringArgumentType.word()).then(Commands.argument("name", StringArgumentType.word()).executes(c -> captureVariant(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "zone"), StringArgumentType.getString(c, "name"))))))
                        .then(Commands.literal("anwenden").then(Commands.argument("zone", StringArgumentType.word()).then(Commands.argument("name", StringArgumentType.word()).executes(c -> apply(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "zone"), StringArgumentType.getString(c, "name"))))))
                        .then(Commands.literal("original").then(Commands.argument("zone", StringArgumentType.word()).executes(c -> apply(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "zone"), "original")))))
                .then(Commands.literal("status").executes(c -> status(c.getSource().getPlayerOrException())))
                .then(Commands.literal("notfallreset").executes(c -> reset(c.getSource().getPlayerOrException())));
    }

    /**
     * Anchors a door id to the door block under the crosshair, refusing anything that is not a
     * RegieDoorBlock.
     */
    private static int setDoor(ServerPlayer p, String id) {
        BlockPos pos = lookedAt(p);
        if (pos == null) return message(p, "Keine Tür im Fadenkreuz.", false);
        BlockState state = p.level().getBlockState(pos);
        if (!(state.getBlock() instanceof RegieDoorBlock)) return message(p, "Das ist keine Regietür. Verwende den gleich aussehenden Regietür-Block.", false);
        // Both halves of a door are stored by their lower block, so aiming at the top or bottom
        // half yields the same anchor position.
        if (state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER) pos = pos.below();
        RegieData d = RegieData.get(p.serverLevel());
        // The dimension is kept as its resource-location string beside the position, since a
        // single id may be stored from any dimension.
        d.putDoor(id, new RegieData.DoorAnchor(p.level().dimension().location().toString(), pos.immutable()));
        return message(p, "Regietür '" + id + "' gespeichert bei " + coords(pos) + ".", true);
    }

    /**
     * Deletes the anchor and then every link touching it: the outgoing link stored under its own
     * id and every link from another door whose target is this id.
     */
    private static int removeDoor(ServerPlayer p, String id) {
        RegieData d = RegieData.get(p.serverLevel());
        if (d.doors().remove(id) == null) return message(p, "Unbekannte Tür: " + id, false);
        d.links().remove(id);
        d.links().entrySet().removeIf(e -> e.getValue().target().equals(id));
        // The maps were edited directly rather than through the put methods, so the change is
        // reported to RegieData explicitly.
        d.changed();
        return message(p, "Türanker '" + id + "' und seine Verbindungen gelöscht.", true);
    }

    /**
     * Prints one line per anchor with its link target, or "nicht verbunden" when no link is stored
     * under that id.
     */
    private static int listDoors(ServerPlayer p) {
        RegieData d = RegieData.get(p.serverLevel());
        if (d.doors().isEmpty()) return message(p, "Noch keine Regietüren gespeichert.", true);
        p.sendSystemMessage(Component.literal("Regietüren (" + d.doors().size() + "):"));
        d.doors().forEach((id, anchor) -> {
            RegieData.DoorLink link = d.links().get(id);
            p.sendSystemMessage(Component.literal("- " + id + " → " + (link == null ? "nicht verbunden" : link.target()) + "  [" + anchor.dimension() + " " + coords(anchor.pos()) + "]"));
        });
        return 1;
    }

    /**
     * Both ends must already be stored door anchors. When a zone is given, the variant must exist
     * in that zone, except "original", which is accepted in any letter case even though it is not
     * a key in the variants map. For example "verbinden a b" stores DoorLink(b, null, null, 40).
     */
    private static int link(ServerPlayer p, String source, String target, String zone, String variant, int ticks) {
        RegieData d = RegieData.get(p.serverLevel());
        if (!d.doors().containsKey(source) || !d.doors().containsKey(target)) return message(p, "Quelle oder Ziel ist noch nicht als Regietür gespeichert.", false);
        if (zone != null) {
            RegieData.SceneZone z = d.zones().get(zone);
            if (z == null || (!"original".equalsIgnoreCase(variant) && !z.variants.containsKey(variant))) return message(p, "Kulissen-Zone oder Variante existiert nicht.", false);
        }
        // The link is keyed by source only, so each door has at most one outgoing link and a new
        // one replaces the old.
        d.putLink(source, new RegieData.DoorLink(target, zone, variant, ticks));
        return message(p, "Verbindung gespeichert: " + source + " → " + target + (zone == null ? "" : " mit " + zone + "/" + variant) + ".", true);
    }

    /**
     * Reports success whether or not a link was stored for this source.
     */
    private static int unlink(ServerPlayer p, String source) {
        RegieData d = RegieData.get(p.serverLevel());
        d.removeLink(source);
        return message(p, "Verbindung von '" + source + "' entfernt.", true);
    }

    /**
     * Uses the aimed-at block or, when nothing is hit within reach, the block the player stands
     * on. The other corner is carried over from the previous selection while the dimension is
     * replaced with the current one.
     */
    private static int select(ServerPlayer p, boolean first) {
        BlockPos pos = lookedAt(p); if (pos == null) pos = p.blockPosition();
        Selection old = SELECTIONS.getOrDefault(p.getUUID(), new Selection(null, null, null));
        String dim = p.level().dimension().location().toString();
        SELECTIONS.put(p.getUUID(), first ? new Selection(dim, pos.immutable(), old.second) : new Selection(dim, old.first, pos.immutable()));
        return message(p, (first ? "Pos1" : "Pos2") + " = " + coords(pos), true);
    }

    /**
     * Needs both corners and a selection dimension equal to the player's current one.
     */
    private static int createZone(ServerPlayer p, String id) {
        Selection s = SELECTIONS.get(p.getUUID());
        String dim = p.level().dimension().location().toString();
        if (s == null || s.first == null || s.second == null || !dim.equals(s.dimension)) return message(p, "Setze zuerst Pos1 und Pos2 in derselben Dimension.", false);
        // Corner coordinates are inclusive, hence the +1 per axis; corners (0,64,0) and (9,73,9)
        // give 10*10*10 = 1000 blocks. The first factor is cast to long so the following products
        // are computed in long.
        long volume = (long)(Math.abs(s.first.getX() - s.second.getX()) + 1) * (Math.abs(s.first.getY() - s.second.getY()) + 1) * (Math.abs(s.first.getZ() - s.second.getZ()) + 1);
        if (volume > 250_000) return message(p, "Zone zu groß (maximal 250.000 Blöcke).", false);
        RegieData.SceneZone z = new RegieData.SceneZone(dim, s.first, s.second);
        // The original snapshot is taken at creation time, so "original" later means the blocks as
        // they were when this command ran.
        z.original = RegieData.SceneSnapshot.capture(p.serverLevel(), z.min, z.max);
        RegieData.get(p.serverLevel()).putZone(id, z);
        return message(p, "Zone '" + id + "' mit " + volume + " Blöcken erstellt; Original gesichert.", true);
    }

    /**
     * Uses the same corner rules as createZone for the trigger area and the same zone/variant
     * check as link, and requires the target to be a stored door anchor.
     */
    private static int createTrigger(ServerPlayer p, String id, String target, String zone, String variant) {
        Selection s = SELECTIONS.get(p.getUUID()); String dim = p.level().dimension().location().toString(); RegieData d = RegieData.get(p.serverLevel());
        if (s == null || s.first == null || s.second == null || !dim.equals(s.dimension)) return message(p, "Setze zuerst Pos1 und Pos2 für den Auslösebereich.", false);
        if (!d.doors().containsKey(target)) return message(p, "Zieltür '" + target + "' existiert nicht.", false);
        if (zone != null) { RegieData.SceneZone sz = d.zones().get(zone); if (sz == null || (!"original".equalsIgnoreCase(variant) && !sz.variants.containsKey(variant))) return message(p, "Kulissen-Zone oder Variante existiert nicht.", false); }
        // The trigger stores its own area, target door and optional scene.
        d.putTrigger(id, new RegieData.TriggerZone(dim, s.first, s.second, target, zone, variant));
        return message(p, "Auslöser '" + id + "' führt nun zu '" + target + "'.", true);
    }

    /**
     * Removes a trigger by id and reports an unknown id as a refusal.
     */
    private static int removeTrigger(ServerPlayer p, String id) {
        RegieData d = RegieData.get(p.serverLevel());
        if (d.triggers().remove(id) == null) return message(p, "Unbekannter Auslöser: " + id, false);
        // Direct removal from the triggers map needs the explicit changed call to be recorded.
        d.changed(); return message(p, "Auslöser '" + id + "' gelöscht.", true);
    }

    /**
     * The zone must lie in the player's current dimension because the snapshot is read from the
     * player's level.
     */
    private static int captureVariant(ServerPlayer p, String zone, String name) {
        RegieData d = RegieData.get(p.serverLevel()); RegieData.SceneZone z = d.zones().get(zone);
        if (z == null || !z.dimension.equals(p.level().dimension().location().toString())) return message(p, "Zone nicht gefunden oder in anderer Dimension.", false);
        // Map.put replaces any variant already stored under this name with the current blocks.
        z.variants.put(name, RegieData.SceneSnapshot.capture(p.serverLevel(), z.min, z.max)); d.changed();
        return message(p, "Aktuelle Kulisse als '" + zone + "/" + name + "' gespeichert.", true);
    }

    /**
     * The handler for both "anwenden" and "original"; RegieManager reports false when the zone or
     * variant is unknown, which is turned into a 0 result.
     */
    private static int apply(ServerPlayer p, String zone, String variant) {
        boolean ok = RegieManager.applyScene(RegieData.get(p.serverLevel()), p.getServer(), zone, variant);
        return message(p, ok ? "Kulisse angewendet: " + zone + "/" + variant : "Kulisse oder Variante nicht gefunden.", ok);
    }

    /**
     * Prints totals for each collection, then per zone whether an original snapshot exists, the
     * variant names and the active variant.
     */
    private static int status(ServerPlayer p) {
        RegieData d = RegieData.get(p.serverLevel());
        p.sendSystemMessage(Component.literal("Regie: " + d.doors().size() + " Türen, " + d.links().size() + " Verbindungen, " + d.triggers().size() + " freie Auslöser, " + d.zones().size() + " Kulissen-Zonen."));
        // A blank activeVariant is displayed as the original scene.
        d.zones().forEach((id, z) -> p.sendSystemMessage(Component.literal("- Zone " + id + ": Original " + (z.original == null ? "fehlt" : "vorhanden") + ", Varianten " + z.variants.keySet() + ", aktiv " + (z.activeVariant.isBlank() ? "Original" : z.activeVariant))));
        return 1;
    }

    /**
     * Restores every zone to its original and reports the number of zones RegieManager says it
     * reset.
     */
    private static int reset(ServerPlayer p) {
        int n = RegieManager.restoreAll(p.getServer());
        return message(p, n + " Kulissen-Zone(n) auf Original zurückgesetzt.", true);
    }

    // A missed ray still comes back as a BlockHitResult, so only actual block hits count.
    private static BlockPos lookedAt(ServerPlayer p) { HitResult r = p.pick(12D, 0F, false); return r instanceof BlockHitResult b && r.getType() == HitResult.Type.BLOCK ? b.getBlockPos() : null; }
    /**
     * Sends the text and maps the outcome to the Brigadier result, 1 for success and 0 for
     * refusal.
     */
    private static int message(ServerPlayer p, String m, boolean ok) { p.sendSystemMessage(Component.literal(m)); return ok ? 1 : 0; }
    /**
     * Formats a position as space-separated "x y z".
     */
    private static String coords(BlockPos p) { return p.getX() + " " + p.getY() + " " + p.getZ(); }
    /**
     * One player's pending selection; either corner stays null until its pos command has run.
     */
    private record Selection(String dimension, BlockPos first, BlockPos second) {}
}
