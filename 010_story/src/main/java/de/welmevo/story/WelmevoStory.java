/*
 * Sets up the story mod: it registers content registries and mod-bus listeners, then hooks
 * game-bus handlers, some always and the story-specific ones only when the runtime config enables
 * the story. At login, once the player is confirmed as a party member, two database queries run at
 * once: stored prologue state and party arrival. Their combined result is handled back on the
 * server thread in a fixed order: bind the arrival, validate, bind the session, reset or apply
 * state, recover dialogues, then spawn and sync each subsystem. After respawn or dimension
 * cloning, interrupted dialogues are recovered and the player's state is saved.
 */
package de.welmevo.story;

import de.welmevo.story.block.DecayRemovalManager;
import de.welmevo.story.block.PrologueContainerReset;
import de.welmevo.story.block.QuarryPuzzleRestartReset;
import de.welmevo.story.block.StoryDoorData;
import de.welmevo.story.block.VaultSealData;
import de.welmevo.story.command.PrologueCommandGuard;
import de.welmevo.story.command.StoryCommands;
import de.welmevo.story.config.StoryRuntimeConfig;
import de.welmevo.story.content.StoryContent;
import de.welmevo.story.database.StoryDatabase;
import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.dialog.ApparitionManager;
import de.welmevo.story.dialog.CemeteryApparitionManager;
import de.welmevo.story.dialog.ChurchFailureBellManager;
import de.welmevo.story.dialog.ChurchHorrorManager;
import de.welmevo.story.dialog.DialogFourManager;
import de.welmevo.story.dialog.DialogOneManager;
import de.welmevo.story.dialog.DialogThreeManager;
import de.welmevo.story.dialog.DialogZeroManager;
import de.welmevo.story.dialog.EntranceHallScreamManager;
import de.welmevo.story.dialog.HorrorDirectorManager;
import de.welmevo.story.dialog.PermanentNightManager;
import de.welmevo.story.dialog.RoadHorrorManager;
import de.welmevo.story.dialog.SanatoriumCaptureData;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.dialog.StoryDocumentCollection;
import de.welmevo.story.dialog.StoryObjectiveManager;
import de.welmevo.story.dialog.StoryPlayerData;
import de.welmevo.story.dialog.StoryProgress;
import de.welmevo.story.dialog.StorySpawnManager;
import de.welmevo.story.entity.SanatoriumPursuerEntity;
import de.welmevo.story.flashlight.FlashlightManager;
import de.welmevo.story.item.StoryDocumentFrameProtection;
import de.welmevo.story.item.StoryDocumentInteractions;
import de.welmevo.story.network.StoryNetwork;
import de.welmevo.story.party.StoryPartyManager;
import de.welmevo.story.permission.StoryPermissions;
import de.welmevo.story.regie.RegieManager;
import de.welmevo.story.reset.StoryInstanceService;
import de.welmevo.story.reset.StoryResetService;
import de.welmevo.story.sidequest.SideQuestCommands;
import de.welmevo.story.sidequest.SideQuestManager;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Mod entry point; the loader builds it with the mod event bus, and all wiring happens in the
 * constructor.
 */
@Mod(WelmevoStory.MOD_ID)
public final class WelmevoStory {
    public static final String MOD_ID = "welmevo_story";

    /**
     * Runtime config is initialized first because the storyRuntimeEnabled check further down reads
     * it.
     */
    public WelmevoStory(IEventBus modBus) {
        StoryRuntimeConfig.initialize();
        StoryContent.BLOCKS.register(modBus);
        StoryContent.ITEMS.register(modBus);
        StoryContent.BLOCK_ENTITIES.register(modBus);
        StoryContent.CREATIVE_TABS.register(modBus);
        StoryContent.SOUNDS.register(modBus);
        StoryContent.ENTITIES.register(modBus);
        // Attribute creation and network registration are mod-bus events, unlike the gameplay
        // hooks below, which go on the global game bus.
        modBus.addListener(this::registerEntityAttributes);
        modBus.addListener(StoryNetwork::register);

        // These listeners are added whether or not the story runtime is enabled, so commands,
        // permissions, frame protection, flashlight, decay removal and the quarry reset also work
        // when it is disabled.
        NeoForge.EVENT_BUS.addListener(StoryPermissions::register);
        NeoForge.EVENT_BUS.addListener(StoryCommands::register);
        NeoForge.EVENT_BUS.addListener(SideQuestCommands::register);
        NeoForge.EVENT_BUS.addListener(StoryDocumentFrameProtection::onEntityJoin);
        NeoForge.EVENT_BUS.addListener(StoryDocumentFrameProtection::onEntityLeave);
        NeoForge.EVENT_BUS.addListener(StoryDocumentFrameProtection::onServerTick);
        NeoForge.EVENT_BUS.addListener(DecayRemovalManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(FlashlightManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(FlashlightManager::onLivingDrops);
        NeoForge.EVENT_BUS.addListener(FlashlightManager::onClone);
        NeoForge.EVENT_BUS.addListener(FlashlightManager::onLogout);
        NeoForge.EVENT_BUS.addListener(QuarryPuzzleRestartReset::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(QuarryPuzzleRestartReset::onServerTick);

        // Everything in this branch exists only with the story runtime enabled, including the
        // login and clone handlers and the database setup.
        if (StoryRuntimeConfig.storyRuntimeEnabled()) {
            NeoForge.EVENT_BUS.addListener(StoryDocumentInteractions::onEntityInteract);
            NeoForge.EVENT_BUS.addListener(PrologueCommandGuard::onCommand);
            NeoForge.EVENT_BUS.addListener(DialogOneManager::onEntityInteract);
            NeoForge.EVENT_BUS.addListener(DialogOneManager::onServerTick);
            NeoForge.EVENT_BUS.addListener(DialogZeroManager::onServerTick);
            NeoForge.EVENT_BUS.addListener(DialogThreeManager::onServerTick);
            NeoForge.EVENT_BUS.addListener(DialogFourManager::onServerTick);
            NeoForge.EVENT_BUS.addListener(ApparitionManager::onServerTick);
            NeoForge.EVENT_BUS.addListener(EntranceHallScreamManager::onServerTick);
            NeoForge.EVENT_BUS.addListener(ChurchHorrorManager::onServerTick);
            NeoForge.EVENT_BUS.addListener(ChurchFailureBellManager::onServerTick);
            NeoForge.EVENT_BUS.addListener(RoadHorrorManager::onServerTick);
            NeoForge.EVENT_BUS.addListener(HorrorDirectorManager::onServerTick);
            NeoForge.EVENT_BUS.addListener(CemeteryApparitionManager::onServerTick);
            NeoForge.EVENT_BUS.addListener(PermanentNightManager::onServerStarted);
            NeoForge.EVENT_BUS.addListener(PrologueContainerReset::onServerStarted);
            NeoForge.EVENT_BUS.addListener(VaultSealData::onServerTick);
            NeoForge.EVENT_BUS.addListener(StoryDoorData::onServerTick);
            NeoForge.EVENT_BUS.addListener(RegieManager::onServerTick);
            NeoForge.EVENT_BUS.addListener(StoryStatePersistence::onServerTick);
            NeoForge.EVENT_BUS.addListener(StoryObjectiveManager::onServerTick);
            NeoForge.EVENT_BUS.addListener(StoryDocumentCollection::onServerTick);
            NeoForge.EVENT_BUS.addListener(StoryDocumentCollection::onToss);
            NeoForge.EVENT_BUS.addListener(StoryDocumentCollection::onLivingDrops);
            NeoForge.EVENT_BUS.addListener(SanatoriumCaptureData::onServerTick);
            NeoForge.EVENT_BUS.addListener(SanatoriumCaptureData::onIncomingDamage);
            NeoForge.EVENT_BUS.addListener(StoryPartyManager::onLogin);
            NeoForge.EVENT_BUS.addListener(this::onPlayerLogin);
            NeoForge.EVENT_BUS.addListener(StoryStatePersistence::onLogout);
            NeoForge.EVENT_BUS.addListener(HorrorDirectorManager::onLogout);
            NeoForge.EVENT_BUS.addListener(ChurchHorrorManager::onLogout);
            NeoForge.EVENT_BUS.addListener(RoadHorrorManager::onLogout);
            NeoForge.EVENT_BUS.addListener(StoryPartyManager::onLogout);
            NeoForge.EVENT_BUS.addListener(StoryStatePersistence::onClone);
            NeoForge.EVENT_BUS.addListener(StoryDocumentCollection::onClone);
            NeoForge.EVENT_BUS.addListener(this::onPlayerClone);
            // The database is initialized only in this branch, after all listeners are attached.
            StoryDatabase.get().initialize();
        }
    }

    /**
     * Gives the sanatorium pursuer entity type its attribute set, built from the entity class's
     * own attribute builder.
     */
    private void registerEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(StoryContent.SANATORIUM_PURSUER.get(), SanatoriumPursuerEntity.createAttributes().build());
    }

    /**
     * Non-server players and players who are not party members are skipped entirely, so none of
     * the state handling below touches them.
     */
    private void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!StoryPartyManager.isMember(player)) return;
        StoryDatabase database = StoryDatabase.get();
        // thenCombine waits for both queries and packs them into a LoginContext; the follow-up can
        // run on whatever thread completes the futures, so the game-state work is handed to
        // server.execute.
        database.consumeLoginState(player.getUUID()).thenCombine(database
                .loadPartyArrival(player.getUUID(), StoryRuntimeConfig.instanceName()), LoginContext::new)
                .thenAccept(context -> {
            Optional<StoryDatabase.PrologueState> value = context.state();
            MinecraftServer server = player.getServer();
            // A player with no server reference at completion time is dropped silently.
            if (server == null) return;
            server.execute(() -> {
                // Der Spieler kann sich während der Abfrage ausgeloggt haben;
                // ServerPlayer-Referenzen sind nur innerhalb desselben Lebenszyklus gültig
                if (server.getPlayerList().getPlayer(player.getUUID()) != player) return;
                // If the arrival does not match the party, the session is aborted before the
                // disconnect, so no state is bound for this login.
                if (!StoryPartyManager.bindArrival(player, context.arrival())) {
                    StoryStatePersistence.abortSession(player);
                    player.connection.disconnect(Component.translatable("disconnect.welmevo_story.party_mismatch"));
                    return;
                }
                // An empty state counts as a load failure only while the database is enabled; with
                // it disabled the login continues and every value-dependent step below is skipped.
                if (value.isEmpty() && StoryDatabase.get().isEnabled()) {
                    StoryStatePersistence.abortSession(player);
                    player.connection.disconnect(Component.translatable("disconnect.welmevo_story.state_load_failed"));
                    return;
                }
                // Called once per login because it consumes the new-session marker, so later calls
                // would not see it again.
                boolean newSession =
                        StoryPartyManager.consumeNewSession(player);
                // A fresh prologue means a requested reset or an incomplete run without stored
                // state. For example, complete=false with storyState "" gives true, while
                // complete=true with a blank state gives false unless resetRequested is set. An
                // empty value gives false.
                boolean freshPrologue = value
                        .map(state -> state.resetRequested()
                                || (!state.complete() && (state.storyState() == null || state.storyState().isBlank())))
                        .orElse(false);
                // Instanz-Zuordnung muss vor dem ersten Spawn existieren
                if (newSession && value.isPresent()) StoryInstanceService.prepare(player);
                // The session token is bound before the reset or apply step, so both run against
                // this login's session.
                value.ifPresent(state ->
                        StoryStatePersistence.bindSession(player, state.sessionToken()));
                // A requested reset replaces applying stored state, and the completion flag is
                // left as the reset leaves it.
                if (value.isPresent() && value.get().resetRequested()) {
                    StoryResetService.resetAll(player);
                } else {
                    // apply receives whichever is newer, the database state or state transferred
                    // with the player, plus the new-session flag.
                    value.ifPresent(state -> StoryStatePersistence.apply(player,
                            StoryStatePersistence.newest(
                                    state.storyState(),
                                    StoryStatePersistence.transferred(player)),
                            newSession));
                    // Session-Token nach apply erneut binden
                    value.ifPresent(state -> StoryStatePersistence.bindSession(player,
                            state.sessionToken()));
                    // The local completion flag follows the database: true sets it, and a present
                    // but incomplete state clears a local true. With no value the local flag is
                    // kept.
                    if (value.isPresent() && value.get().complete()) {
                        StoryPlayerData.setComplete(player, true);
                    } else if (value.isPresent() && StoryPlayerData.isComplete(player)) {
                        StoryPlayerData.setComplete(player, false);
                    }
                }
                // The compound |= evaluates every recoverInterrupted call, so all three managers
                // get to recover even after one has succeeded.
                boolean recoveredDialogue = DialogOneManager.recoverInterrupted(player);
                recoveredDialogue |= DialogZeroManager.recoverInterrupted(player);
                recoveredDialogue |= DialogThreeManager.recoverInterrupted(player);
                // With no dialogue recovered, a non-admin left in spectator mode has the camera
                // returned to themselves and is put back in survival.
                if (!recoveredDialogue
                        && player.gameMode.getGameModeForPlayer() == GameType.SPECTATOR
                        && !StoryPermissions.isAdmin(player)) {
                    player.setCamera(player);
                    player.setGameMode(GameType.SURVIVAL);
                }
                // Spawning runs only after state is applied and dialogues are recovered, because
                // both flags it receives depend on those steps.
                StorySpawnManager.onLogin(player, freshPrologue, recoveredDialogue);
                // The following syncs read the state just applied or reset, so they must stay
                // after the apply branch and the spawn.
                HorrorDirectorManager.initializeProgress(player);
                StageThreeProgress.sync(player);
                StoryProgress.sync(player);
                StoryDocumentCollection.ensure(player);
                SanatoriumCaptureData.onLogin(player);
                HorrorDirectorManager.recomputeOnlineTeam(player);
                SideQuestManager.onLogin(player);
                ChurchHorrorManager.sync(player);
                RoadHorrorManager.sync(player);
                // The opening dialogue starts only when nothing was recovered, the config allows
                // it and the story is not complete; otherwise it would overlap a recovered
                // dialogue or replay for finished players.
                if (!recoveredDialogue
                        && StoryRuntimeConfig.loginDialogEnabled()
                        && !StoryPlayerData.isComplete(player))
                    DialogZeroManager.onLogin(player);
            });
                });
    }

    /**
     * Pairs the two query results so a single callback can handle both.
     */
    private record LoginContext(
            Optional<StoryDatabase.PrologueState> state,
            Optional<StoryDatabase.PartyArrival> arrival) {}

    /**
     * The cutscene tag is read from the original entity, the only one that carries it at clone
     * time.
     */
    private void onPlayerClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        boolean interruptedCutscene = event.getOriginal().getTags().contains("welmevo_cutscene_active");
        MinecraftServer server = player.getServer();
        if (server == null) return;
        // The work is deferred to the server thread and uses the player currently listed under
        // this UUID, returning if none is online.
        server.execute(() -> {
            ServerPlayer current = server.getPlayerList().getPlayer(player.getUUID());
            if (current == null) return;
            boolean recovered = DialogOneManager.recoverInterrupted(current);
            recovered |= DialogZeroManager.recoverInterrupted(current);
            recovered |= DialogThreeManager.recoverInterrupted(current);
            // Unlike login, the spectator fallback here also requires the old entity to have been
            // in a cutscene, so other spectator players are left alone.
            if (!recovered
                    && interruptedCutscene
                    && current.gameMode.getGameModeForPlayer() == GameType.SPECTATOR
                    && !StoryPermissions.isAdmin(current)) {
                current.setCamera(current);
                current.setGameMode(GameType.SURVIVAL);
            }
            // State is saved after every clone, whether or not anything was recovered.
            StoryStatePersistence.save(current);
        });
    }
}
