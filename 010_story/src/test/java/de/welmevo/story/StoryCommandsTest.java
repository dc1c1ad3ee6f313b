/*
 * Drives the admin command trees `/story` and `/regie` through an admin player and checks the
 * replies and world effects. The tests are ordered and share one server: later steps rely on tags,
 * progress marks, bound NPCs and placed blocks left by earlier ones, and the last test resets the
 * party. It also checks that, during the story, a guard refuses non-admins' commands except a few
 * player commands, and that the admin permission node decides who counts as admin, the console
 * included.
 */
package de.welmevo.story;

import static de.welmevo.story.StoryPlay.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.dialog.StoryPlayerData;
import de.welmevo.story.entity.SanatoriumPursuerEntity;
import de.welmevo.story.network.HorrorDirectorPayload;
import de.welmevo.story.network.HorrorEventPayload;
import de.welmevo.story.network.RoadHorrorPayload;
import de.welmevo.story.permission.StoryPermissions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import standin.Host;

/** The admin trees /story and /regie, the prologue's command guard and the permission node. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StoryCommandsTest {
    static Host host;
    static ServerLevel level;
    static ServerPlayer admin;

    @BeforeAll
    static void start() {
        host = StoryHost.start(true);
        level = host.server().overworld();
        admin = join(host, "Regie", true);
    }

    @Test
    @Order(0)
    void theDialogAndNpcSubcommandsReachTheirOperations() {
        admin.setPos(10.5, 64, 10.5);
        say(host, admin, "story kamera dialog0_start");
        // Camera points are stored at the admin's current position and reported at eye height.
        assertTrue(say(host, admin, "story kamera dialog0_ende").startsWith("Kamerapunkt 'dialog0_ende' auf Augenhöhe"));
        assertEquals("Dialog 0 gestartet.", say(host, admin, "story dialog0 test"));
        assertTrue(say(host, admin, "story dialog0 ueberspringen").endsWith("Dialog 0 übersprungen."));
        assertTrue(admin.getTags().contains("welmevo_dialog0_complete"));

        StoryPlay.Npc elias = npc(level, 12.5, 64, 12.5);
        assertEquals("Elias für Dialog 1 gebunden.", say(host, admin, "story npc elias1 binden " + elias.getUUID()));
        // An NPC already bound as Elias for dialog 1 is refused as the old man.
        assertEquals("Elias kann nicht als alter Mann gebunden werden.", say(host, admin, "story npc altermann binden " + elias.getUUID()));
        assertEquals("Dialog 1 gestartet.", say(host, admin, "story dialog1 test"));
        assertEquals("Dialog 1 übersprungen.", say(host, admin, "story dialog1 ueberspringen"));
        // Skipping dialog 1 marks QUARRY_OBJECTIVE, just as skipping dialog 3 marks
        // PATIENT_SCENE_03 and skipping dialog 4 marks LECTERN_OBJECTIVE.
        assertTrue(StageThreeProgress.has(admin, "QUARRY_OBJECTIVE"));

        StoryPlay.Npc elias3 = npc(level, 14.5, 64, 14.5);
        say(host, admin, "story npc elias3 binden " + elias3.getUUID());
        admin.setPos(16.5, 64, 16.5);
        assertEquals("Elias (Dialog 3) steht nun hier.", say(host, admin, "story npc elias3 versetzen"));
        assertEquals("Dialog 3 gestartet.", say(host, admin, "story dialog3 test"));
        assertEquals("Dialog 3 übersprungen.", say(host, admin, "story dialog3 ueberspringen"));
        assertTrue(StageThreeProgress.has(admin, "PATIENT_SCENE_03"));
        // Dialog 3 has already been seen, so triggering it is refused, while `test` can still
        // start dialog 4 after it was skipped.
        assertEquals("Dialog 3 wurde nicht ausgelöst.", say(host, admin, "story dialog3 ausloesen"), "seen already");
        assertEquals("Dialog 4 ausgelöst.", say(host, admin, "story dialog4 ausloesen"));
        assertEquals("Dialog 4 übersprungen.", say(host, admin, "story dialog4 ueberspringen"));
        assertTrue(StageThreeProgress.has(admin, "LECTERN_OBJECTIVE"));
        assertEquals("Dialog 4 gestartet.", say(host, admin, "story dialog4 test"));

        StoryPlay.Npc he = npc(level, 20.5, 64, 20.5);
        say(host, admin, "story npc erscheinung binden " + he.getUUID());
        // The apparition cannot start until `apparition_ziel` is set as a target position.
        assertTrue(say(host, admin, "story erscheinung test").startsWith("Erscheinung konnte nicht starten"), "no target yet");
        say(host, admin, "story position apparition_ziel");
        admin.setPos(22.5, 64, 22.5);
        assertEquals("Erscheinung steht nun hier.", say(host, admin, "story npc erscheinung versetzen"));
        assertEquals("Erscheinung läuft.", say(host, admin, "story erscheinung test"));
        assertFalse(he.isInvisible());
    }

    @Test
    @Order(1)
    void theHorrorChurchSealAndSanatoriumSubcommandsReachTheirOperations() {
        assertEquals("Straßen-Horror-Test an.", say(host, admin, "story horror strasse an"));
        assertTrue(last(admin, RoadHorrorPayload.class).active());
        say(host, admin, "story horror strasse aus");
        assertFalse(last(admin, RoadHorrorPayload.class).active());
        say(host, admin, "story horror kirche an");
        host.tick(20);
        // Church horror turns on thunder within twenty ticks, and turning it off clears the
        // thunder.
        assertTrue(level.isThundering());
        say(host, admin, "story horror kirche aus");
        assertFalse(level.isThundering());
        say(host, admin, "story horror direktor an");
        assertEquals("Horror-Regie: Stufe 2 erzwungen.", say(host, admin, "story horror stufe 2"));
        assertEquals(2, last(admin, HorrorDirectorPayload.class).intensity());
        say(host, admin, "story horror ereignis 4");
        assertEquals(4, last(admin, HorrorEventPayload.class).eventId());
        assertTrue(say(host, admin, "story horror status").startsWith("Horror-Regie: Spannung "));
        say(host, admin, "story horror automatik");
        // `automatik` sends a director payload that is inactive again.
        assertFalse(last(admin, HorrorDirectorPayload.class).active());
        say(host, admin, "story horror direktor aus");

        assertTrue(say(host, admin, "story kirche bereich").endsWith("Radius 55."));
        say(host, admin, "story kirche gottesdienst");
        assertTrue(StageThreeProgress.has(admin, "CHURCH_SEQUENCE_SOLVED"));

        admin.setPos(200.5, 64, 200.5);
        // The seal is stored per dimension, so resetting before anything is built is refused.
        assertEquals("Kein Siegel in dieser Dimension gespeichert.", say(host, admin, "story siegel zuruecksetzen"));
        say(host, admin, "story siegel bauen");
        // The seal's centre is one block below the admin's feet.
        BlockPos center = new BlockPos(200, 63, 200);
        assertNotEquals(Blocks.AIR, level.getBlockState(center).getBlock());
        assertEquals("Wasserzeichen am Siegel gezeigt.", say(host, admin, "story siegel wasser"));
        say(host, admin, "story siegel oeffnen");
        // After opening, eighty ticks are enough for the centre block to be gone; the reset
        // rebuilds it closed.
        host.tick(80);
        assertTrue(level.getBlockState(center).isAir());
        assertEquals("Siegel neu aufgebaut und geschlossen.", say(host, admin, "story siegel zuruecksetzen"));
        assertFalse(level.getBlockState(center).isAir());

        assertEquals("Sanatoriumstüren werden geschlossen.", say(host, admin, "story sanatorium tueren schliessen"));
        assertTrue(say(host, admin, "story sanatorium atmosphaere").startsWith("Sanatorium-Atmosphäre gestartet: "));
        assertEquals("Registrierte Fixierbetten: 0/3.", say(host, admin, "story sanatorium betten"));
        admin.setPos(260.5, 64, 260.5);
        level.setBlock(new BlockPos(260, 63, 262), Blocks.STONE.defaultBlockState(), 3);
        // With yaw 0 and pitch 45 the admin looks south and down, at the stone placed two blocks
        // south. The pursuer is spawned there and stands on it at y 64.
        admin.setYRot(0);
        admin.setXRot(45);
        String spawned = say(host, admin, "story sanatorium verfolger");
        assertTrue(spawned.startsWith("Verfolger erscheint bei 260 63 262"), spawned);
        assertEquals(1, level.getEntitiesOfClass(SanatoriumPursuerEntity.class, new AABB(new BlockPos(260, 64, 262)).inflate(2)).size());
    }

    @Test
    @Order(2)
    void theGuardStopsStoryPlayersOtherCommandsAndAdminsTreesStayClosed() {
        ServerPlayer paul = join(host, "Paul", false);
        String refused = "Dieser Befehl ist während der Geschichte nicht verfügbar.";
        assertEquals(refused, say(host, paul, "gamerule doDaylightCycle true"));
        assertEquals(refused, say(host, paul, "story kamera dialog0_start"));
        // `tresor` and `nebenquest` pass the guard, and `tresor` answers on its own terms that no
        // safe is in reach.
        assertEquals("Kein Tresor in Reichweite.", say(host, paul, "tresor L19-R8-L17"));
        assertTrue(say(host, paul, "nebenquest status").startsWith("Optionale Ermittlungen:"));
        assertTrue(say(host, admin, "gamerule doDaylightCycle").contains("doDaylightCycle"), "admins are free");

        // Once the story is marked complete the guard no longer refuses. The `/story` and `/regie`
        // trees still answer a non-admin with something other than their normal output.
        StoryPlayerData.setComplete(paul, true);
        String answer = say(host, paul, "story kamera dialog0_start");
        assertNotEquals(refused, answer);
        assertFalse(answer.startsWith("Kamerapunkt"), "the /story tree stays closed to a player: " + answer);
        assertFalse(say(host, paul, "regie status").startsWith("Regie:"));
        StoryPlayerData.setComplete(paul, false);
        host.logout(paul);
    }

    @Test
    @Order(3)
    void thePermissionNodeDecidesWhoIsAdmin() {
        assertTrue(PermissionAPI.getRegisteredNodes().contains(StoryPermissions.ADMIN));
        assertEquals("welmevo_story.admin", StoryPermissions.ADMIN.getNodeName());
        assertTrue(PermissionAPI.getPermission(admin, StoryPermissions.ADMIN));
        ServerPlayer guest = join(host, "Gast", false);
        assertFalse(PermissionAPI.getPermission(guest, StoryPermissions.ADMIN));
        // The server's own command source counts as admin without a player.
        assertTrue(StoryPermissions.isAdmin(host.server().createCommandSourceStack()), "the console");
        host.logout(guest);
    }

    @Test
    @Order(4)
    void regieDoorsLinksTriggersAndScenes() {
        admin.setPos(300.5, 64, 300.5);
        admin.setYRot(0);
        admin.setXRot(0);
        BlockPos door = new BlockPos(300, 64, 302);
        level.setBlock(door.below(), Blocks.STONE.defaultBlockState(), 3);
        admin.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(StoryContent.REGIE_DOOR_ITEM.get()));
        // Using the door item on the top of the stone puts a door in the block above.
        host.useItemOn(admin, InteractionHand.MAIN_HAND, door.below(), Direction.UP);
        assertTrue(level.getBlockState(door).getBlock() instanceof DoorBlock);
        // The target marker is found in the admin's main inventory once the door is placed, and
        // the search throws if it is not there.
        ItemStack marker = admin.getInventory().items.stream().filter(stack -> stack.is(StoryContent.REGIE_TARGET_MARKER_ITEM.get())).findFirst().orElseThrow();
        admin.setItemInHand(InteractionHand.MAIN_HAND, marker);
        level.setBlock(new BlockPos(320, 63, 300), Blocks.STONE.defaultBlockState(), 3);
        host.useItemOn(admin, InteractionHand.MAIN_HAND, new BlockPos(320, 63, 300), Direction.UP);
        assertEquals("Regietür verbunden. Der Austritt zeigt nach Süden.", lastMessage(admin));
        String line = say(host, admin, "regie tuer liste").lines().filter(l -> l.contains("_ziel")).findFirst().orElseThrow();
        // The door list line for the target has two leading characters, so the door's source name
        // runs from index 2 up to the next space; the target carries the same name with `_ziel`
        // added.
        String source = line.substring(2, line.indexOf(' ', 2));
        assertTrue(say(host, admin, "regie tuer setzen eingang").startsWith("Regietür 'eingang' gespeichert bei 300 64 302"));

        // a scene zone with a variant
        admin.setPos(330.5, 64, 330.5);
        // Looking straight down, pos1 at x and z 330 and pos2 at 332 mark the blocks under the
        // feet, giving a 3 by 3 zone of 9 blocks.
        admin.setXRot(90);
        say(host, admin, "regie zone pos1");
        admin.setPos(332.5, 64, 332.5);
        say(host, admin, "regie zone pos2");
        assertTrue(say(host, admin, "regie zone erstellen flur").startsWith("Zone 'flur' mit 9 Blöcken erstellt"));
        BlockPos prop = new BlockPos(331, 64, 331);
        level.setBlock(prop, Blocks.STONE.defaultBlockState(), 3);
        // The stone prop is placed before the `versperrt` variant is saved, and applying the
        // `original` variant removes it again.
        say(host, admin, "regie zone variante flur versperrt");
        assertEquals("Kulisse angewendet: flur/original", say(host, admin, "regie zone original flur"));
        assertTrue(level.getBlockState(prop).isAir());
        assertTrue(say(host, admin, "regie verbinden " + source + " " + source + "_ziel szene flur versperrt").startsWith("Verbindung gespeichert"));

        // through the opened door: out at the target, the scene changed, the door slammed shut
        admin.setPos(300.5, 64, 300.5);
        admin.setXRot(0);
        admin.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.useItemOn(admin, InteractionHand.MAIN_HAND, door, Direction.NORTH);
        assertTrue(level.getBlockState(door).getValue(DoorBlock.OPEN));
        // Moving from z 302.2 to 302.8 walks the admin through the open door's cell. The
        // connection sends them to the target at (320.5, 301.32), applies the `versperrt` variant
        // so the prop returns, and shuts the door.
        admin.setPos(300.5, 64, 302.2);
        host.tick(2);
        admin.setPos(300.5, 64, 302.8);
        host.tick(2);
        assertEquals(320.5, admin.getX(), 0.01, "at the target");
        assertEquals(301.32, admin.getZ(), 0.01);
        assertFalse(level.getBlockState(prop).isAir(), "the variant was applied");
        assertFalse(level.getBlockState(door).getValue(DoorBlock.OPEN));

        // a trigger zone sends who enters it to a door
        admin.setPos(340.5, 64, 340.5);
        admin.setXRot(90);
        say(host, admin, "regie zone pos1");
        // pos1 and pos2 are set at the same spot, so the trigger zone is the block under the
        // admin, who is standing inside it. Within twenty ticks the admin is sent out at the
        // target door.
        say(host, admin, "regie zone pos2");
        assertTrue(say(host, admin, "regie ausloeser erstellen falle " + source + "_ziel").startsWith("Auslöser 'falle' führt nun zu"));
        host.tick(20);
        assertEquals(new Vec3(320.5, 64.05, 301.55), admin.position());
        // The status counts three doors: the placed door, its target and the stored `eingang`
        // anchor.
        assertEquals("Regie: 3 Türen, 1 Verbindungen, 1 freie Auslöser, 1 Kulissen-Zonen.", say(host, admin, "regie status").lines().findFirst().orElseThrow());
        assertEquals("Auslöser 'falle' gelöscht.", say(host, admin, "regie ausloeser loeschen falle"));
        assertEquals("Verbindung von '" + source + "' entfernt.", say(host, admin, "regie trennen " + source));
        // The emergency reset sets the one scene zone back to its `original` variant, which
        // removes the prop again.
        assertEquals("1 Kulissen-Zone(n) auf Original zurückgesetzt.", say(host, admin, "regie notfallreset"));
        assertTrue(level.getBlockState(prop).isAir());
        assertTrue(say(host, admin, "regie tuer loeschen eingang").startsWith("Türanker 'eingang'"));
    }

    @Test
    @Order(5)
    void theResetSubcommandResetsTheParty() {
        // The reset answers at once and reports completion only later, so the test waits for the
        // final message after checking that the tag and progress marks are gone.
        assertEquals("Story der Gruppe wird zurückgesetzt...", say(host, admin, "story zuruecksetzen"));
        assertFalse(admin.getTags().contains("welmevo_dialog0_complete"));
        assertFalse(StageThreeProgress.has(admin, "PATIENT_SCENE_03"));
        await(host, () -> lastMessage(admin).equals("Story der Gruppe zurückgesetzt."));
    }
}
