/*
 * Paces a per-player horror effect on the server. Once per second it evaluates each online player
 * and keeps a transient State holding tension, countdown timers and the last values sent. It tells
 * the client through HorrorDirectorPayload whether the effect is active, its intensity, whether
 * the player is indoors and the phase. When timers run out it plays positional sounds, flickers a
 * lamp, rings a distant bell, or asks HorrorDirectorData for client events sent as
 * HorrorEventPayload. The story phase 0–3 lives in persistent player data, while TEST_MODE and
 * FORCED_LEVEL let commands override eligibility and intensity.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.block.SanatoriumFlickerLampBlock;
import de.welmevo.story.content.StoryContent;
import de.welmevo.story.network.HorrorDirectorPayload;
import de.welmevo.story.network.HorrorEventPayload;
import de.welmevo.story.party.StoryPartyManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class HorrorDirectorManager {
    private static final String DIRECTOR_STAGE = "welmevoDirectorStage";
    /**
     * Separates "phase 0 stored" from "never set", because getInt on a missing key also yields 0.
     */
    private static final String DIRECTOR_STAGE_INITIALIZED = "welmevoDirectorStageInitialized";
    /**
     * Not persisted; entries are dropped on logout, when a player leaves the player list, or
     * whenever the stored phase changes, so the next tick starts with fresh timers.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Players in this set count as eligible unless spectating, and their phase reads as 3.
     */
    private static final Set<UUID> TEST_MODE = new HashSet<>();
    /**
     * Optional intensity 1–3 that replaces the phase as intensity while the sent phase stays
     * unchanged.
     */
    private static final Map<UUID, Integer> FORCED_LEVEL = new HashMap<>();
    private static final Random RANDOM = new Random();

    public static void onServerTick(ServerTickEvent.Post event) {
        // Only every 20th server tick, so every State counter counts seconds at the normal 20
        // ticks per second.
        if (event.getServer().getTickCount() % 20 != 0) return;
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) tick(player);
        STATES.keySet().removeIf(uuid -> event.getServer().getPlayerList().getPlayer(uuid) == null);
    }

    /**
     * Clears test overrides too, so a reconnecting player is back in automatic mode.
     */
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID uuid = event.getEntity().getUUID();
        STATES.remove(uuid);
        TEST_MODE.remove(uuid);
        FORCED_LEVEL.remove(uuid);
    }

    private static void tick(ServerPlayer player) {
        State state = STATES.computeIfAbsent(player.getUUID(), ignored -> new State());
        boolean active = eligible(player);
        boolean indoors = !player.serverLevel().canSeeSky(player.blockPosition().above());
        int phase = phase(player);

        // An ineligible player gets one inactive payload on the transition, then tension and
        // timers are reset every second so reactivation starts fresh.
        if (!active) {
            if (state.sentActive) send(player, state, false, 0, indoors, phase);
            state.resetTransient(player.position());
            return;
        }

        // Tension does not grow while the post-peak cooldown runs.
        if (state.cooldown > 0) state.cooldown--;
        else {
            // The first evaluation has no previous position, so it counts as moving.
            double movement = state.lastPosition == null
                    ? 1.0 : player.position().distanceTo(state.lastPosition);
            // Per-second gain, e.g. phase 2, indoors, standing still and far from the party: 0.70
            // + 0.35 + 0.35 + 0.55 = 1.95; phase 0 only ever adds 0.10.
            state.tension += phase == 0 ? 0.10F : 0.70F;
            if (phase > 0 && indoors) state.tension += 0.35F;
            if (phase > 0 && movement < 0.35) state.tension += 0.35F;
            if (phase > 0 && separated(player)) state.tension += 0.55F;
            // Floors tension at 12, 28 or 58 for phases 1–3, so a drop after a peak is lifted back
            // to the floor once the cooldown ends.
            state.tension = Math.max(state.tension, switch (phase) {
                case 1 -> 12.0F;
                case 2 -> 28.0F;
                case 3 -> 58.0F;
                default -> 0.0F;
            });
            // A peak drops tension to 22–30 and pauses growth for 12–25 seconds.
            if (state.tension >= 100.0F) {
                state.tension = 22.0F + RANDOM.nextFloat() * 8.0F;
                state.cooldown = 12 + RANDOM.nextInt(14);
            }
        }
        // Updated even during cooldown, so movement always compares one-second steps.
        state.lastPosition = player.position();

        Integer forcedLevel = FORCED_LEVEL.get(player.getUUID());
        int intensity = forcedLevel != null ? forcedLevel : phase;
        // Sends only on a change; sentIntensity and sentPhase start at -1 so a new State always
        // sends once.
        if (!state.sentActive || intensity != state.sentIntensity
                || indoors != state.sentIndoors || phase != state.sentPhase) {
            send(player, state, true, intensity, indoors, phase);
        }

        // Post-decrement fires when the counter was already 0, and the short-circuit on phase
        // freezes this and the later timers in phase 0.
        if (phase > 0 && state.worldEvent-- <= 0) {
            worldBeat(player, intensity, indoors);
            // Next world beat after 18–32 s at intensity 1, 13–24 s at 2, 10–20 s at 3.
            state.worldEvent = switch (intensity) {
                case 1 -> 18 + RANDOM.nextInt(15);
                case 2 -> 13 + RANDOM.nextInt(12);
                default -> 10 + RANDOM.nextInt(11);
            };
        }

        // Bell interval is 45–100 s at every intensity.
        if (phase >= 1 && intensity >= 1 && state.bellEvent-- <= 0) {
            distantBell(player);
            state.bellEvent = 45 + RANDOM.nextInt(56);
        }

        // A negative id from choose means no event, and nothing is sent; the random long travels
        // with the event. Next attempt comes after 85–140, 48–90 or 24–48 s for intensity 1, 2, 3.
        if (phase > 0 && intensity > 0 && state.directedEvent-- <= 0) {
            int event = HorrorDirectorData.get(player.serverLevel()).choose(
                    player, intensity, indoors, RANDOM);
            if (event >= 0) PacketDistributor.sendToPlayer(player, new HorrorEventPayload(event, RANDOM.nextLong()));
            state.directedEvent = switch (intensity) {
                case 1 -> 85 + RANDOM.nextInt(56);
                case 2 -> 48 + RANDOM.nextInt(43);
                default -> 24 + RANDOM.nextInt(25);
            };
        }

        // Visual appearances follow the same pattern through chooseVisual, spaced 130–200, 85–130
        // or 55–90 s.
        if (phase > 0 && intensity > 0 && state.appearanceEvent-- <= 0) {
            int event = HorrorDirectorData.get(player.serverLevel()).chooseVisual(
                    player, intensity, indoors, RANDOM);
            if (event >= 0) PacketDistributor.sendToPlayer(player, new HorrorEventPayload(event, RANDOM.nextLong()));
            state.appearanceEvent = switch (intensity) {
                case 1 -> 130 + RANDOM.nextInt(71);
                case 2 -> 85 + RANDOM.nextInt(46);
                default -> 55 + RANDOM.nextInt(36);
            };
        }
    }

    /**
     * Outside test mode, the player needs the dialog0 tag and an unfinished story, must have
     * neither HORROR_ESCALATED nor DIALOG_04_STARTED progress, and must not be spectating.
     */
    private static boolean eligible(ServerPlayer player) {
        if (TEST_MODE.contains(player.getUUID())) return player.gameMode.getGameModeForPlayer() != GameType.SPECTATOR;
        return player.getTags().contains("welmevo_dialog0_complete")
                && !StoryPlayerData.isComplete(player)
                && !StageThreeProgress.has(player, "HORROR_ESCALATED")
                && !StageThreeProgress.has(player, "DIALOG_04_STARTED")
                && player.gameMode.getGameModeForPlayer() != GameType.SPECTATOR;
    }

    /**
     * Clamps whatever is stored into 0–3.
     */
    private static int phase(ServerPlayer player) {
        if (TEST_MODE.contains(player.getUUID())) return 3;
        return Math.max(0, Math.min(3, player.getPersistentData().getInt(DIRECTOR_STAGE)));
    }

    /**
     * Derives the phase from existing tags only once per player; each level needs the previous
     * one, so a player with only SANATORIUM_ENTERED stays at 0.
     */
    public static void initializeProgress(ServerPlayer player) {
        if (player.getPersistentData().getBoolean(DIRECTOR_STAGE_INITIALIZED)) return;
        int stage = 0;
        if (player.getTags().contains("welmevo_dialog1_complete")
                || player.getTags().contains("welmevo_stage3_QUARRY_OBJECTIVE")) stage = 1;
        if (stage >= 1 && (player.getTags().contains("welmevo_stage3_SANATORIUM_OBJECTIVE")
                || player.getTags().contains("welmevo_stage3_SANATORIUM_ENTERED"))) stage = 2;
        if (stage >= 2 && (player.getTags().contains("welmevo_stage3_PATIENT_FILE_0317_FOUND")
                || player.getTags().contains("welmevo_stage3_ROUTE_PUZZLE_DISCOVERED"))) stage = 3;
        player.getPersistentData().putInt(DIRECTOR_STAGE, stage);
        player.getPersistentData().putBoolean(DIRECTOR_STAGE_INITIALIZED, true);
    }

    /**
     * Goes through advanceStage for each party member, so it can only raise stages that are
     * already initialized.
     */
    public static void advanceOnlineTeam(ServerPlayer source, int stage) {
        StoryPartyManager.members(source).forEach(player -> advanceStage(player, stage));
    }

    /**
     * Derives the stage from the source's StageThreeProgress flags and applies it to every party
     * member, which can lower a member's stage.
     */
    public static void recomputeOnlineTeam(ServerPlayer source) {
        int stage = 0;
        if (source.getTags().contains("welmevo_dialog1_complete")
                || StageThreeProgress.has(source, "QUARRY_OBJECTIVE")) stage = 1;
        if (stage >= 1 && StageThreeProgress.has(source,
                "SANATORIUM_OBJECTIVE")) stage = 2;
        if (stage >= 2 && (StageThreeProgress.has(source,
                "PATIENT_FILE_0317_FOUND")
                || StageThreeProgress.has(source,
                "ROUTE_PUZZLE_DISCOVERED"))) stage = 3;
        // Copied into a final local because the lambda cannot capture the reassigned stage
        // variable.
        int resolved = stage;
        StoryPartyManager.members(source).forEach(player -> setResolvedStage(player, resolved));
    }

    /**
     * Writes only on a change or first use; dropping the State makes the next tick resend the
     * payload and restart timers.
     */
    private static void setResolvedStage(ServerPlayer player, int stage) {
        int clamped = Math.max(0, Math.min(3, stage));
        if (!player.getPersistentData().getBoolean(DIRECTOR_STAGE_INITIALIZED)
                || player.getPersistentData().getInt(DIRECTOR_STAGE) != clamped) {
            player.getPersistentData().putInt(DIRECTOR_STAGE, clamped);
            player.getPersistentData().putBoolean(DIRECTOR_STAGE_INITIALIZED, true);
            STATES.remove(player.getUUID());
        }
    }

    /**
     * Once initialized, lower values are ignored; an uninitialized player takes any value,
     * including 0.
     */
    public static void advanceStage(ServerPlayer player, int stage) {
        int clamped = Math.max(0, Math.min(3, stage));
        int current = player.getPersistentData().getInt(DIRECTOR_STAGE);
        if (!player.getPersistentData().getBoolean(DIRECTOR_STAGE_INITIALIZED)
                || clamped > current) {
            player.getPersistentData().putInt(DIRECTOR_STAGE, clamped);
            player.getPersistentData().putBoolean(DIRECTOR_STAGE_INITIALIZED, true);
            STATES.remove(player.getUUID());
        }
    }

    /**
     * True when the nearest other member in the same level is over 24 blocks away (squared
     * distance over 576); with no such member orElse yields 0, so false.
     */
    private static boolean separated(ServerPlayer player) {
        return StoryPartyManager.members(player).stream()
                .filter(other -> other != player && other.level() == player.level())
                .mapToDouble(other -> other.distanceToSqr(player))
                .min().orElse(0.0) > 24.0 * 24.0;
    }

    private static void worldBeat(ServerPlayer player, int intensity, boolean indoors) {
        if (intensity <= 0) return;
        BlockPos origin = player.blockPosition();
        // Indoors at intensity 2 or more, a lamp flicker that succeeds replaces the sound.
        if (indoors && intensity >= 2 && flickerOneLamp(player, origin)) return;
        // Sound source is 4–9 blocks off on X, -1 to +2 on Y and 4–10 on Z, each with a random
        // sign, so it is at least 4 blocks away on both horizontal axes.
        int side = RANDOM.nextBoolean() ? 1 : -1;
        BlockPos sound = origin.offset(side * (4 + RANDOM.nextInt(6)),
                RANDOM.nextInt(4) - 1, (RANDOM.nextBoolean() ? 1 : -1) * (4 + RANDOM.nextInt(7)));
        // Intensity 3 widens the pool from four sounds to six.
        SoundEvent event = switch (RANDOM.nextInt(intensity >= 3 ? 6 : 4)) {
            case 0 -> SoundEvents.WOODEN_DOOR_CLOSE;
            case 1 -> SoundEvents.IRON_TRAPDOOR_CLOSE;
            case 2 -> SoundEvents.CHAIN_PLACE;
            case 3 -> SoundEvents.WOOD_HIT;
            case 4 -> SoundEvents.GLASS_HIT;
            default -> SoundEvents.SCULK_SHRIEKER_SHRIEK;
        };
        // A null player excludes no listener; volume is 0.44, 0.54 or 0.64 for intensity 1–3, and
        // pitch is 0.58–0.92.
        player.serverLevel().playSound(null, sound, event, SoundSource.AMBIENT,
                0.34F + intensity * 0.10F, 0.58F + RANDOM.nextFloat() * 0.34F);
        if (intensity >= 3) player.serverLevel().sendParticles(ParticleTypes.ASH,
                sound.getX() + 0.5, sound.getY() + 1.0, sound.getZ() + 0.5, 12, 0.6, 0.9, 0.6, 0.02);
    }

    /**
     * Samples at most 40 random positions in a box of ±10, ±4, ±10 blocks and starts the first
     * lamp it hits, so a nearby lamp can be missed.
     */
    private static boolean flickerOneLamp(ServerPlayer player, BlockPos origin) {
        for (int attempt = 0; attempt < 40; attempt++) {
            BlockPos pos = origin.offset(RANDOM.nextInt(21) - 10,
                    RANDOM.nextInt(9) - 4, RANDOM.nextInt(21) - 10);
            BlockState state = player.serverLevel().getBlockState(pos);
            if (state.getBlock() instanceof SanatoriumFlickerLampBlock lamp) {
                lamp.begin(player.serverLevel(), pos, 1);
                return true;
            }
        }
        return false;
    }

    private static void distantBell(ServerPlayer player) {
        // The bell sounds 34–52 blocks away horizontally in a random direction and 8–16 blocks
        // above the player.
        double angle = RANDOM.nextDouble() * Math.PI * 2.0;
        double distance = 34.0 + RANDOM.nextDouble() * 18.0;
        BlockPos source = BlockPos.containing(player.getX() + Math.cos(angle) * distance,
                player.getY() + 8.0 + RANDOM.nextDouble() * 8.0,
                player.getZ() + Math.sin(angle) * distance);
        player.serverLevel().playSound(null, source, StoryContent.OLD_CHURCH_BELL.get(),
                SoundSource.AMBIENT, 0.48F, 0.94F + RANDOM.nextFloat() * 0.08F);
    }

    /**
     * Records the payload values so tick can detect changes; paths that send without this also
     * discard the State.
     */
    private static void send(ServerPlayer player, State state, boolean active,
                             int intensity, boolean indoors, int phase) {
        state.sentActive = active;
        state.sentIntensity = intensity;
        state.sentIndoors = indoors;
        state.sentPhase = phase;
        PacketDistributor.sendToPlayer(player,
                new HorrorDirectorPayload(active, intensity, indoors, phase));
    }

    /**
     * Enabling raises tension to 48 but keeps the timers; disabling clears the forced level and
     * then reset drops the State just fetched.
     */
    public static void setTestMode(ServerPlayer player, boolean enabled) {
        if (enabled) TEST_MODE.add(player.getUUID());
        else { TEST_MODE.remove(player.getUUID()); FORCED_LEVEL.remove(player.getUUID()); }
        State state = STATES.computeIfAbsent(player.getUUID(), ignored -> new State());
        if (enabled) state.tension = 48.0F;
        else reset(player);
    }

    public static void setForcedLevel(ServerPlayer player, int level) {
        // Level 0 or below becomes 1. Timers go to zero so world, directed and appearance events
        // fire on the next evaluation, and the bell does too only at level 2 or higher.
        int clamped = Math.max(1, Math.min(3, level));
        TEST_MODE.add(player.getUUID());
        FORCED_LEVEL.put(player.getUUID(), clamped);
        State state = STATES.computeIfAbsent(player.getUUID(), ignored -> new State());
        state.tension = switch (clamped) { case 1 -> 30.0F; case 2 -> 60.0F; default -> 90.0F; };
        state.cooldown = 0;
        state.worldEvent = 0;
        state.directedEvent = 0;
        state.appearanceEvent = 0;
        if (clamped >= 2) state.bellEvent = 0;
        send(player, state, true, clamped, !player.serverLevel()
                .canSeeSky(player.blockPosition().above()), 3);
    }

    /**
     * Leaves the stored story phase untouched; the client is told the effect is inactive until the
     * next eligible tick resends.
     */
    public static void setAutomatic(ServerPlayer player) {
        TEST_MODE.remove(player.getUUID());
        FORCED_LEVEL.remove(player.getUUID());
        STATES.remove(player.getUUID());
        PacketDistributor.sendToPlayer(player, new HorrorDirectorPayload(false, 0, false, 0));
    }

    public static boolean triggerTestEvent(ServerPlayer player, int eventId) {
        // Ids outside 0–5 are rejected with no change. Otherwise test mode is enabled, tension is
        // raised to at least 82, and an intensity-3 payload goes out before the event.
        if (eventId < 0 || eventId >= 6) return false;
        TEST_MODE.add(player.getUUID());
        State state = STATES.computeIfAbsent(player.getUUID(), ignored -> new State());
        state.tension = Math.max(state.tension, 82.0F);
        send(player, state, true, 3, !player.serverLevel()
                .canSeeSky(player.blockPosition().above()), 3);
        PacketDistributor.sendToPlayer(player, new HorrorEventPayload(eventId, RANDOM.nextLong()));
        return true;
    }

    public static void reset(ServerPlayer player) {
        TEST_MODE.remove(player.getUUID());
        FORCED_LEVEL.remove(player.getUUID());
        STATES.remove(player.getUUID());
        PacketDistributor.sendToPlayer(player, new HorrorDirectorPayload(false, 0, false, 0));
    }

    /**
     * Marks the player initialized so initializeProgress does not rebuild the stage from tags, and
     * clears the player's HorrorDirectorData record.
     */
    public static void resetProgress(ServerPlayer player) {
        player.getPersistentData().putInt(DIRECTOR_STAGE, 0);
        player.getPersistentData().putBoolean(DIRECTOR_STAGE_INITIALIZED, true);
        HorrorDirectorData.get(player.serverLevel()).reset(player);
        reset(player);
    }

    /**
     * Tension shows 0 before any State exists. The number is the forced level if one is set, while
     * the stage name follows the phase, which is 3 in test mode.
     */
    public static String status(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        Integer forced = FORCED_LEVEL.get(player.getUUID());
        int storyStage = phase(player);
        int displayedStage = forced == null ? storyStage : forced;
        int tension = state == null ? 0 : Math.round(state.tension);
        String mode = forced == null ? ", Automatik"
                : ", Teststufe " + forced + " erzwungen";
        String activity = eligible(player) ? "" : ", derzeit inaktiv";
        return "Spannung " + tension + "/100, Stufe " + displayedStage
                + " (" + stageName(storyStage) + ")" + mode + activity;
    }

    private static String stageName(int phase) {
        return switch (phase) {
            case 0 -> "Bahnhof/Welmevo";
            case 1 -> "Steinbruch";
            case 2 -> "Weg zum Sanatorium";
            case 3 -> "Sanatorium";
            default -> "unbekannt";
        };
    }

    private static final class State {
        private float tension;
        private int cooldown;
        /**
         * Initial delays: world beat 10–20 s, bell 45–100 s, directed 35–70 s, appearance 55–100
         * s.
         */
        private int worldEvent = 10 + RANDOM.nextInt(11);
        private int bellEvent = 45 + RANDOM.nextInt(56);
        private int directedEvent = 35 + RANDOM.nextInt(36);
        private int appearanceEvent = 55 + RANDOM.nextInt(46);
        private Vec3 lastPosition;
        private boolean sentActive;
        private int sentIntensity = -1;
        private boolean sentIndoors;
        private int sentPhase = -1;

        /**
         * Leaves the sent fields untouched so change detection keeps working.
         */
        private void resetTransient(Vec3 position) {
            tension = 0.0F;
            cooldown = 0;
            worldEvent = 10 + RANDOM.nextInt(11);
            bellEvent = 45 + RANDOM.nextInt(56);
            lastPosition = position;
            directedEvent = 35 + RANDOM.nextInt(36);
            appearanceEvent = 55 + RANDOM.nextInt(46);
        }
    }

    private HorrorDirectorManager() {}
}
