/*
 * Runs client-only horror effects: drifting textured ghosts, sounds placed around the player,
 * timed jump scares and a scripted cemetery apparition, all held in static state. onClientTick
 * ages and culls ghosts, advances the cemetery scene and any delayed scare, and, while road mode
 * is on, counts down three timers whose gaps shrink as the intensity level climbs from 0 to 3, one
 * step every 300 ticks. Events from the director run only while the director flag is set and road
 * mode is off, and they reseed the shared Random so that a seed repeats its choices. onRenderLevel
 * draws the ghost list and the cemetery scene after particles, either as camera-facing quads or
 * through dedicated models.
 */
package de.welmevo.story.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import de.welmevo.story.content.StoryContent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Static-only holder. Every field below is shared by the tick handler, the render handler and the
 * public trigger methods, so they all read and change the same ghosts, timers and scene.
 */
public final class RoadHorrorEffects {
    /**
     * Texture for the cemetery scene's emissive render type; CemeteryGhostModel draws into that
     * buffer.
     */
    private static final ResourceLocation WHITE_GHOST =
            texture("white_wanderer");

    /**
     * One generator serves every random choice here. triggerDirectedEvent reseeds it, so adding,
     * removing or reordering any draw in the spawn, audio or scare code changes what a given seed
     * produces.
     */
    private static final Random RANDOM = new Random();
    /**
     * Ghosts currently alive. Timed road spawns stop at four entries, but scare variants and
     * directed events append without that check. onClientTick removes a ghost once its tick
     * reports it done, and switching road mode off empties the list.
     */
    private static final List<Ghost> GHOSTS = new ArrayList<>();

    /**
     * Road mode flag. The timed countdowns in onClientTick run only while it is true, and directed
     * events are ignored while it is true.
     */
    private static boolean active;
    /**
     * Ticks since road mode last changed. Divided by 300 it gives the intensity level, capped at
     * 3.
     */
    private static int activeTicks;
    /**
     * Tick countdowns to the next timed ghost, sound and scare. setActive seeds them, and
     * onClientTick redraws each one after it fires.
     */
    private static int nextAppearance;
    private static int nextAudio;
    private static int nextShocker;
    /**
     * Ticks before a timed spawn may choose CHARGING_FACE again. setActive resets it to 80, a
     * charging spawn raises it to 600-1099, and it only counts down while road mode is active.
     */
    private static int chargeCooldown;
    /**
     * Set by setDirectorState. Directed events need it, and a delayed scare needs it when road
     * mode is off.
     */
    private static boolean directorActive;
    /**
     * Director intensity kept within 0..3; triggerDirectedEvent treats 0 as 1.
     */
    private static int directorIntensity;
    /**
     * Second half of a two-step scare. Scare variants 7 and 8 arm it and tickPendingShocker fires
     * it; while it is set, the road scare countdown is paused.
     */
    private static PendingShocker pendingShocker;
    /**
     * Short histories that hold off repeats: the last three ghost types chosen by
     * spawnRandomGhost, and the last few sound indices returned by nonRepeatingChoice.
     */
    private static final Deque<GhostType> RECENT_GHOSTS = new ArrayDeque<>();
    private static final Deque<Integer> RECENT_SOUNDS = new ArrayDeque<>();

    /**
     * The single running cemetery scene. A new triggerCemetery call replaces it, and onClientTick
     * drops it when its tick reports the end.
     */
    private static CemeteryScene cemeteryScene;

    /**
     * Look of each ghost: the width and height of its quad in blocks, a multiplier on its fade
     * alpha, and the RGB tint written into every vertex. Order matters, because avoidRecentGhost
     * redraws only from the constants before the last one, which is CHARGING_FACE here.
     */
    private enum GhostType {
        WHITE("white_wanderer", 2.1F, 3.35F, 0.84F, 224, 238, 255),
        SHADOW("shadow_stalker", 1.8F, 3.65F, 0.72F, 42, 42, 48),
        DROWNED("drowned_wanderer", 1.9F, 3.05F, 0.86F, 165, 210, 206),
        CRAWLER("crawler", 2.55F, 1.72F, 0.92F, 170, 184, 185),
        HOODED("hooded_watcher", 1.72F, 3.35F, 0.76F, 90, 94, 105),
        CHARGING_FACE("charging_face", 2.45F, 2.55F, 1.00F, 224, 230, 235);

        private final ResourceLocation texture;
        private final float width;
        private final float height;
        private final float alphaScale;
        private final int red;
        private final int green;
        private final int blue;

        GhostType(
                String texture,
                float width,
                float height,
                float alphaScale,
                int red,
                int green,
                int blue
        ) {
            this.texture = RoadHorrorEffects.texture(texture);
            this.width = width;
            this.height = height;
            this.alphaScale = alphaScale;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
    }

    /**
     * Starts the cemetery apparition in front of a given spot and heading. Yaw follows the game's
     * convention, where 0 faces +Z. Yaw 0 gives forward (0,0,1) and perpendicular (-1,0,0); yaw 90
     * gives forward (-1,0,0). The scene's centre is 7 blocks ahead and 0.22 up, with its sway ends
     * 3.4 blocks to either side, and CemeteryScene.tick and renderCemeteryScene take over from
     * there.
     */
    public static void triggerCemetery(
            double x,
            double y,
            double z,
            float yaw
    ) {
        Minecraft minecraft = Minecraft.getInstance();

        // Without a player or level there is nothing to play the song against, and no scene is
        // created.
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }

        double yawRadians = Math.toRadians(yaw);

        Vec3 forward = new Vec3(
                -Math.sin(yawRadians),
                0.0D,
                Math.cos(yawRadians)
        );
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);

        Vec3 start = new Vec3(x, y, z);
        Vec3 center = start.add(forward.scale(7.0D)).add(0.0D, 0.22D, 0.0D);

        cemeteryScene = new CemeteryScene(
                center.add(right.scale(3.4D)),
                center.add(right.scale(-3.4D)),
                center
        );

        // Stops any singing already playing before starting it again, so a repeated trigger does
        // not layer two copies. CemeteryScene.tick stops the same sound id at age 155 and again at
        // the end.
        minecraft.getSoundManager().stop(
                ResourceLocation.fromNamespaceAndPath(
                        "welmevo_story",
                        "cemetery_evelina_singing"
                ),
                SoundSource.AMBIENT
        );

        // The song is placed at the scene's starting centre, 1.4 blocks up, and stays there when
        // updateTracking later moves the ghost.
        minecraft.getSoundManager().play(
                new SimpleSoundInstance(
                        StoryContent.CEMETERY_EVELINA_SINGING.get(),
                        SoundSource.AMBIENT,
                        0.78F,
                        1.0F,
                        RandomSource.create(),
                        center.x,
                        center.y + 1.4D,
                        center.z
                )
        );
    }

    /**
     * Switches road mode. A call with the current value returns early, so repeated calls do not
     * reset the timers. A change in either direction restarts activeTicks at level 0 and sets the
     * charge cooldown to 80.
     */
    public static void setActive(boolean value) {
        if (active == value) {
            return;
        }

        active = value;
        activeTicks = 0;
        chargeCooldown = 80;

        if (value) {
            // First timed events after switching on: a ghost after 100-220 ticks, a sound after
            // 50-100 ticks, and a scare after 1200-2400 ticks.
            nextAppearance = 100 + RANDOM.nextInt(121);
            nextAudio = 50 + RANDOM.nextInt(51);
            nextShocker = 1200 + RANDOM.nextInt(1201);
        } else {
            // Switching off removes every ghost, including ghosts from directed events, and
            // cancels a delayed scare. The cemetery scene keeps running.
            GHOSTS.clear();
            pendingShocker = null;
            nextAppearance = 0;
            nextAudio = 0;
            nextShocker = 0;
        }
    }


    /**
     * Records the director's on flag and its intensity clamped to 0..3; for example, 5 becomes 3
     * and -1 becomes 0. A delayed scare is discarded only when both the director and road mode are
     * off. tickPendingShocker checks the same two flags again when the delay runs out.
     */
    public static void setDirectorState(
            boolean value,
            int intensity,
            boolean indoors,
            int phase
    ) {
        directorActive = value;
        directorIntensity = Mth.clamp(
                intensity,
                0,
                3
        );


        if (!value && !active) {
            pendingShocker = null;
        }
    }

    /**
     * Plays one director-chosen event, only while the director is on and road mode is off. Kind 0
     * spawns a random ghost, 1 the three crossing ghosts (scare variant 2), 2 the hooded figure
     * behind the player (variant 1), 3 footsteps seven blocks behind, 4 footsteps followed by a
     * delayed rush (variant 7), and 5 a random sound. Any other value does nothing.
     */
    public static void triggerDirectedEvent(
            int kind,
            long seed
    ) {
        Minecraft minecraft =
                Minecraft.getInstance();

        if (!directorActive
                || active
                || minecraft.player == null
                || minecraft.level == null) {
            return;
        }

        // Reseeding makes the event's random choices follow from the seed. The outcome still
        // depends on where the player stands and looks, and on the recent-ghost and recent-sound
        // histories.
        RANDOM.setSeed(seed);

        // Intensity 0 still plays at level 1; for example, intensity 0 with kind 5 allows whispers
        // at 24%.
        int level =
                Math.max(
                        1,
                        directorIntensity
                );

        switch (kind) {
            case 0 -> spawnRandomGhost(
                    minecraft,
                    level
            );

            // Level is at least 2 here, and variant 2 stays in range either way: the modulus is 5
            // at level 2 and 9 at level 3.
            case 1 -> triggerShockerVariant(
                    minecraft,
                    Math.max(
                            2,
                            level
                    ),
                    false,
                    2
            );

            case 2 -> triggerShockerVariant(
                    minecraft,
                    Math.max(
                            2,
                            level
                    ),
                    false,
                    1
            );

            case 3 -> {
                // Point seven blocks behind the player along the horizontal look direction; playAt
                // lifts it by 1.2 blocks.
                Vec3 backward =
                        minecraft.player.position()
                                .subtract(
                                        horizontal(
                                                minecraft.player.getLookAngle()
                                        ).scale(7.0D)
                                );

                playAt(
                        minecraft.level,
                        backward,
                        StoryContent.DIRECTOR_DISTANT_FOOTSTEPS,
                        0.72F,
                        1.04F
                );
            }

            // Level 3 is forced so the modulus is 9. At level 2, kind 7 would wrap to 7 mod 5 = 2
            // and play the crossing ghosts instead.
            case 4 -> triggerShockerVariant(
                    minecraft,
                    3,
                    false,
                    7
            );

            case 5 -> playRandomAudio(
                    minecraft,
                    level
            );

            default -> {
            }
        }
    }

    /**
     * Runs once per client tick. Everything stops while the game is paused, including ghost ageing
     * and the cemetery scene. Ghosts, the scene and any delayed scare advance whether or not road
     * mode is on, so directed events still play out. The road timers below run only while it is
     * on.
     */
    public static void onClientTick(
            ClientTickEvent.Post event
    ) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.isPaused()
                || minecraft.player == null
                || minecraft.level == null) {
            return;
        }

        // Ghost.tick returns true when the ghost's life is spent or a stared-at hooded figure has
        // faded, and removeIf then drops it.
        GHOSTS.removeIf(ghost -> ghost.tick(minecraft.player));

        if (cemeteryScene != null
                && cemeteryScene.tick(minecraft)) {
            cemeteryScene = null;
        }

        tickPendingShocker(minecraft);

        tickDirector(minecraft);

        if (!active) {
            return;
        }

        activeTicks++;

        if (chargeCooldown > 0) {
            chargeCooldown--;
        }

        // Intensity level from elapsed ticks: 0-299 gives 0, 300-599 gives 1, 600-899 gives 2, and
        // from 900 on it stays at 3.
        int level = Math.min(3, activeTicks / 300);

        // Because of short-circuiting, nextShocker only counts down from level 1 on and while no
        // delayed scare is waiting. Road-mode scares pass earlyRoadPhase as true; directed events
        // pass false.
        if (level >= 1 && pendingShocker == null && --nextShocker <= 0) {
            triggerShocker(minecraft, level, true);
            nextShocker = 1200 + RANDOM.nextInt(1201);
        }

        // The countdown keeps falling below zero while four ghosts are alive, so a spawn happens
        // on the first tick the count drops under four.
        if (--nextAppearance <= 0 && GHOSTS.size() < 4) {
            spawnRandomGhost(minecraft, level);

            // The next gap shrinks with level: 300-600 ticks at level 0, 260-520 at level 1,
            // 220-440 at level 2, and 180-360 at level 3.
            nextAppearance = switch (level) {
                case 0 -> 300 + RANDOM.nextInt(301);
                case 1 -> 260 + RANDOM.nextInt(261);
                case 2 -> 220 + RANDOM.nextInt(221);
                default -> 180 + RANDOM.nextInt(181);
            };
        }

        if (--nextAudio <= 0) {
            playRandomAudio(minecraft, level);

            // Sound gaps shrink the same way: 180-300 ticks at level 0, 150-260 at level 1,
            // 120-220 at level 2, and 100-180 at level 3.
            nextAudio = switch (level) {
                case 0 -> 180 + RANDOM.nextInt(121);
                case 1 -> 150 + RANDOM.nextInt(111);
                case 2 -> 120 + RANDOM.nextInt(101);
                default -> 100 + RANDOM.nextInt(81);
            };
        }
    }


    private static void tickDirector(
            Minecraft minecraft
    ) {
    }


    /**
     * Spawns one ghost of a weighted random type near the player. It sets the path and lifetime
     * from the type, may play a sound at the start point, records the type in the recent history,
     * and sprays a burst of particles at the start point.
     */
    private static void spawnRandomGhost(Minecraft minecraft, int level) {
        LocalPlayer player = minecraft.player;
        ClientLevel clientLevel = minecraft.level;

        if (player == null || clientLevel == null) {
            return;
        }

        // The horizontal look and its perpendicular form a player-relative frame; every offset
        // below is measured along these two axes.
        Vec3 forward = horizontal(player.getLookAngle());
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);

        float choice = RANDOM.nextFloat();

        GhostType type;

        // Up to level 1 the split is 22% white, 22% hooded, 22% shadow, 18% drowned and 16%
        // crawler.
        if (level <= 1) {
            type = choice < 0.22F ? GhostType.WHITE
                    : choice < 0.44F ? GhostType.HOODED
                    : choice < 0.66F ? GhostType.SHADOW
                    : choice < 0.84F ? GhostType.DROWNED
                    : GhostType.CRAWLER;
        } else if (level >= 3 && chargeCooldown == 0 && choice < 0.09F) {
            // At level 3, with the charge cooldown at zero, draws below 0.09 become a charging
            // face. Those draws would otherwise fall in the shadow share of the split below.
            type = GhostType.CHARGING_FACE;
        } else {
            // At level 2, or at level 3 when no charge is chosen, the split is 25% shadow, 17%
            // crawler, 17% hooded, 17% drowned and 24% white.
            type = choice < 0.25F ? GhostType.SHADOW
                    : choice < 0.42F ? GhostType.CRAWLER
                    : choice < 0.59F ? GhostType.HOODED
                    : choice < 0.76F ? GhostType.DROWNED
                    : GhostType.WHITE;
        }

        // A type seen in the last three spawns is usually swapped for another before it is
        // recorded.
        type = avoidRecentGhost(type);
        rememberGhost(type);

        Vec3 start;
        Vec3 end;
        int life;

        // Each case sets where the ghost starts and ends, usually snapped to the ground near the
        // player's height, and how many ticks it lives. renderGhost moves it from start to end
        // over that life.
        switch (type) {
            case SHADOW -> {
                // Shadow: crosses the view 8-15 blocks ahead, from 7-11 blocks on one side to 7-11
                // blocks on the other. randomSignOf reads back which side start landed on, and the
                // negation puts end on the opposite side. It lives 38-62 ticks.
                Vec3 center = player.position()
                        .add(forward.scale(8.0D + RANDOM.nextDouble() * 7.0D));
                start = ground(
                        clientLevel,
                        center.add(right.scale(
                                randomSign() * (7.0D + RANDOM.nextDouble() * 4.0D)
                        )),
                        player.getY()
                );
                end = ground(
                        clientLevel,
                        center.add(right.scale(
                                -randomSignOf(start, center, right)
                                        * (7.0D + RANDOM.nextDouble() * 4.0D)
                        )),
                        player.getY()
                );
                life = 38 + RANDOM.nextInt(25);
            }

            case DROWNED -> {
                // Drowned: rises 7-12 blocks behind the player and up to 5 blocks to the side.
                // Over 100-149 ticks it walks to within 2 blocks sideways of the player's spot at
                // spawn time, with both ends lifted 0.18.
                start = ground(
                        clientLevel,
                        player.position().subtract(
                                forward.scale(7.0D + RANDOM.nextDouble() * 5.0D)
                        ).add(right.scale(randomSigned(5.0D))),
                        player.getY()
                ).add(0.0D, 0.18D, 0.0D);
                end = ground(
                        clientLevel,
                        player.position().add(right.scale(randomSigned(2.0D))),
                        player.getY()
                ).add(0.0D, 0.18D, 0.0D);
                life = 100 + RANDOM.nextInt(50);
            }

            case CRAWLER -> {
                // Crawler: 5-11 blocks ahead, it crosses from 6 blocks on one side to 7 on the
                // other in 30-49 ticks, sunk 0.06 into the ground. Half the time a thud plays
                // where it starts.
                Vec3 center = player.position()
                        .add(forward.scale(5.0D + RANDOM.nextDouble() * 6.0D));
                double side = randomSign();
                start = ground(
                        clientLevel,
                        center.add(right.scale(side * 6.0D)),
                        player.getY()
                ).add(0.0D, -0.06D, 0.0D);
                end = ground(
                        clientLevel,
                        center.add(right.scale(-side * 7.0D)),
                        player.getY()
                ).add(0.0D, -0.06D, 0.0D);
                life = 30 + RANDOM.nextInt(20);

                if (RANDOM.nextBoolean()) {
                    playAt(
                            clientLevel,
                            start,
                            StoryContent.ROAD_BODY_DROP,
                            0.68F,
                            0.84F
                    );
                }
            }

            case HOODED -> {
                // Hooded: stands still 11-18 blocks ahead and up to 7 blocks to the side for
                // 95-169 ticks. Ghost.tick fades it out early if the player looks straight at it.
                start = ground(
                        clientLevel,
                        player.position()
                                .add(forward.scale(11.0D + RANDOM.nextDouble() * 7.0D))
                                .add(right.scale(randomSigned(7.0D))),
                        player.getY()
                );
                end = start;
                life = 95 + RANDOM.nextInt(75);
            }

            case CHARGING_FACE -> {
                // Charging face: starts 15 blocks ahead, 1.25 above ground, and flies to 3.8
                // blocks behind the eyes in 21 ticks, so it passes through the player. It also
                // blocks another timed charge for 600-1099 ticks and screams at its start.
                start = ground(
                        clientLevel,
                        player.position()
                                .add(forward.scale(15.0D))
                                .add(right.scale(randomSigned(2.2D))),
                        player.getY()
                ).add(0.0D, 1.25D, 0.0D);
                end = player.getEyePosition().subtract(forward.scale(3.8D));
                life = 21;
                chargeCooldown = 600 + RANDOM.nextInt(500);
                playAt(
                        clientLevel,
                        start,
                        StoryContent.ROAD_DEMON_SCREAM,
                        1.05F,
                        0.93F
                );
            }

            default -> {
                // The remaining type, WHITE: appears in any direction 9-17 blocks away, hovering
                // 0.25-0.8 above ground. Over 90-144 ticks it drifts up to 7 blocks sideways and
                // 1.5 inward, and it moans at its start 65% of the time.
                double angle = RANDOM.nextDouble() * Mth.TWO_PI;
                Vec3 direction = new Vec3(
                        Math.cos(angle),
                        0.0D,
                        Math.sin(angle)
                );
                Vec3 side = new Vec3(-direction.z, 0.0D, direction.x);
                start = ground(
                        clientLevel,
                        player.position().add(
                                direction.scale(
                                        9.0D + RANDOM.nextDouble() * 8.0D
                                )
                        ),
                        player.getY()
                ).add(0.0D, 0.25D + RANDOM.nextDouble() * 0.55D, 0.0D);
                end = start.add(side.scale(randomSigned(7.0D)))
                        .add(direction.scale(-1.5D));
                life = 90 + RANDOM.nextInt(55);

                if (RANDOM.nextFloat() < 0.65F) {
                    playAt(
                            clientLevel,
                            start,
                            StoryContent.ROAD_GHOST_MOAN,
                            0.48F,
                            0.88F
                    );
                }
            }
        }

        // The last argument is a random bob phase of 0-20 ticks, so ghosts spawned together do not
        // bob in step.
        GHOSTS.add(new Ghost(
                type,
                start,
                end,
                life,
                RANDOM.nextFloat() * 20.0F
        ));

        // More particles at higher levels: 12 at level 0 and 18 at level 2.
        int count = 12 + level * 3;

        for (int i = 0; i < count; i++) {
            // This switch expression has no default, so adding a GhostType constant requires a
            // case here. Each type mixes two particle kinds, using the first on every second,
            // third or fourth index.
            SimpleParticleType particle = switch (type) {
                case WHITE -> i % 3 == 0
                        ? ParticleTypes.END_ROD
                        : ParticleTypes.WHITE_ASH;

                case SHADOW, HOODED -> i % 4 == 0
                        ? ParticleTypes.SOUL
                        : ParticleTypes.ASH;

                case DROWNED -> i % 3 == 0
                        ? ParticleTypes.BUBBLE
                        : ParticleTypes.FALLING_WATER;

                case CRAWLER -> i % 3 == 0
                        ? ParticleTypes.POOF
                        : ParticleTypes.ASH;

                case CHARGING_FACE -> i % 2 == 0
                        ? ParticleTypes.SOUL_FIRE_FLAME
                        : ParticleTypes.SOUL;
            };

            // Crawlers spread particles wider (up to 1.1 blocks sideways) but lower (0-0.7 up).
            // Other types stay within 0.75 sideways and up to 2.4 up. All particles drift slowly
            // upward.
            clientLevel.addParticle(
                    particle,
                    start.x + randomSigned(type == GhostType.CRAWLER ? 1.1D : 0.75D),
                    start.y + RANDOM.nextDouble() * (
                            type == GhostType.CRAWLER ? 0.7D : 2.4D
                    ),
                    start.z + randomSigned(type == GhostType.CRAWLER ? 1.1D : 0.75D),
                    randomSigned(0.025D),
                    0.012D + RANDOM.nextDouble() * 0.018D,
                    randomSigned(0.025D)
            );
        }
    }

    /**
     * Plays one sound at a random spot around the player: either a whisper or one of the numbered
     * road and director sounds. Recent indices are avoided where nonRepeatingChoice finds another.
     */
    private static void playRandomAudio(Minecraft minecraft, int level) {
        ClientLevel clientLevel = minecraft.level;
        LocalPlayer player = minecraft.player;

        if (clientLevel == null || player == null) {
            return;
        }

        Vec3 forward = horizontal(player.getLookAngle());
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);

        // Offsets range from 6 blocks behind to 9 ahead, up to 13 blocks to either side, and
        // 0.8-3.3 blocks above the feet.
        Vec3 position = player.position()
                .add(forward.scale(RANDOM.nextDouble() * 15.0D - 6.0D))
                .add(right.scale(randomSigned(13.0D)))
                .add(0.0D, 0.8D + RANDOM.nextDouble() * 2.5D, 0.0D);

        // From level 1, a whisper replaces the numbered sound 24% of the time, or 38% at level 3.
        if (level >= 1 && RANDOM.nextFloat() < (level >= 3 ? 0.38F : 0.24F)) {
            playRandomWhisper(clientLevel, player, position, level >= 2);
            return;
        }

        // Level 0 draws only from the first seven sounds, the road set; from level 1 the director
        // sounds join. Index 14 falls to the default.
        int maxSounds = level == 0 ? 7 : 15;
        int choice = nonRepeatingChoice(maxSounds);

        Supplier<? extends SoundEvent> sound = switch (choice) {
            case 0 -> StoryContent.ROAD_DEMON_WHISPER;
            case 1 -> StoryContent.ROAD_HEAVY_BREATHING;
            case 2 -> StoryContent.ROAD_CRYING;
            case 3 -> StoryContent.ROAD_FOREST_SCREAM;
            case 4 -> StoryContent.ROAD_REVERSE_GHOST_2;
            case 5 -> StoryContent.ROAD_MONSTER_GROWL;
            case 6 -> StoryContent.ROAD_GHOST_LAUGH;
            case 7 -> StoryContent.ROAD_BODY_DROP;
            case 8 -> StoryContent.ROAD_GHOST_MOAN;
            case 9 -> StoryContent.DIRECTOR_DISTANT_FOOTSTEPS;
            case 10 -> StoryContent.DIRECTOR_METAL_SCRAPE;
            case 11 -> StoryContent.DIRECTOR_HEARTBEAT;
            case 12 -> StoryContent.DIRECTOR_CHILD_LAUGH;
            case 13 -> StoryContent.DIRECTOR_FLESH_GROWING;
            default -> StoryContent.DIRECTOR_IMPACT_HIT;
        };

        // Volume rises with level, from 0.42 at level 0 to 0.66 at level 3; pitch varies from 0.88
        // to 1.06.
        playAt(
                clientLevel,
                position,
                sound,
                0.42F + level * 0.08F,
                0.88F + RANDOM.nextFloat() * 0.18F
        );
    }


    /**
     * Road-mode scare. Level 3 unlocks variants 5-8; lower levels pick uniformly among 0-4.
     */
    private static void triggerShocker(
            Minecraft minecraft,
            int level,
            boolean earlyRoadPhase
    ) {
        int maxKinds = level >= 3 ? 9 : 5;
        triggerShockerVariant(
                minecraft,
                level,
                earlyRoadPhase,
                RANDOM.nextInt(maxKinds)
        );
    }

    /**
     * Plays one jump-scare variant, anchored on the player's current position and look. floorMod
     * wraps rawKind into range even when it is negative or too large; for instance, rawKind 7 at
     * level 2 gives 2. Every variant ends with the same particle burst around the player.
     */
    private static void triggerShockerVariant(
            Minecraft minecraft,
            int level,
            boolean earlyRoadPhase,
            int rawKind
    ) {
        ClientLevel clientLevel = minecraft.level;
        LocalPlayer player = minecraft.player;

        if (clientLevel == null || player == null) {
            return;
        }

        Vec3 forward = horizontal(player.getLookAngle());
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);

        int maxKinds = level >= 3 ? 9 : 5;

        switch (Math.floorMod(rawKind, maxKinds)) {
            // Variant 0: a charging face lunges from 8.5 blocks ahead to 3.2 behind, 1.1 below eye
            // height, in 14 ticks. A hit sounds at the eyes and a scream at its start.
            case 0 -> {
                Vec3 start = player.getEyePosition()
                        .add(forward.scale(8.5D))
                        .add(right.scale(randomSigned(1.4D)))
                        .subtract(0.0D, 1.1D, 0.0D);
                Vec3 end = player.getEyePosition()
                        .subtract(forward.scale(3.2D))
                        .subtract(0.0D, 1.1D, 0.0D);

                GHOSTS.add(new Ghost(
                        GhostType.CHARGING_FACE,
                        start,
                        end,
                        14,
                        0.0F
                ));
                playAt(
                        clientLevel,
                        player.getEyePosition(),
                        StoryContent.DIRECTOR_IMPACT_HIT,
                        1.28F,
                        0.98F
                );
                playAt(
                        clientLevel,
                        start,
                        StoryContent.ROAD_DEMON_SCREAM,
                        0.90F,
                        0.92F + RANDOM.nextFloat() * 0.08F
                );
            }

            // Variant 1: a hooded figure stands 2.8 blocks behind the player for up to 150 ticks
            // while breathing plays there, with a heartbeat half the time.
            case 1 -> {
                Vec3 behind = ground(
                        clientLevel,
                        player.position()
                                .subtract(forward.scale(2.8D))
                                .add(right.scale(randomSigned(0.8D))),
                        player.getY()
                );

                GHOSTS.add(new Ghost(
                        GhostType.HOODED,
                        behind,
                        behind,
                        150,
                        RANDOM.nextFloat() * 20.0F
                ));
                playAt(
                        clientLevel,
                        behind,
                        StoryContent.ROAD_HEAVY_BREATHING,
                        0.88F,
                        0.82F
                );

                if (RANDOM.nextBoolean()) {
                    playAt(
                            clientLevel,
                            player.position(),
                            StoryContent.DIRECTOR_HEARTBEAT,
                            0.58F,
                            0.92F
                    );
                }
            }

            case 2 -> {
                // Variant 2: three ghosts cross at 5.5, 9.1 and 12.7 blocks ahead, alternating
                // sides, each path a block wider than the last. They live 28, 41 and 54 ticks, and
                // their types are crawler, shadow and white in that order.
                for (int i = 0; i < 3; i++) {
                    double distance = 5.5D + i * 3.6D;
                    double side = i % 2 == 0 ? 1.0D : -1.0D;
                    Vec3 center = player.position()
                            .add(forward.scale(distance));
                    Vec3 start = ground(
                            clientLevel,
                            center.add(right.scale(side * (5.5D + i))),
                            player.getY()
                    );
                    Vec3 end = ground(
                            clientLevel,
                            center.add(right.scale(-side * (6.5D + i))),
                            player.getY()
                    );
                    GhostType type = i == 0
                            ? GhostType.CRAWLER
                            : i == 1
                            ? GhostType.SHADOW
                            : GhostType.WHITE;

                    GHOSTS.add(new Ghost(
                            type,
                            start,
                            end,
                            28 + i * 13,
                            RANDOM.nextFloat() * 20.0F
                    ));
                }

                playAt(
                        clientLevel,
                        player.position()
                                .add(forward.scale(6.0D)),
                        StoryContent.ROAD_BODY_DROP,
                        0.92F,
                        0.78F
                );
            }

            case 3 -> {
                // Variant 3: a whisper 1.4 blocks to one side and 1.25 up, then a shadow 4 blocks
                // ahead and 5 blocks to the other side. randomSignOf finds the whisper's side and
                // the subtraction flips it. The shadow slides up to 5 blocks sideways in 32 ticks.
                Vec3 whisperAt = player.position()
                        .add(right.scale(randomSign() * 1.4D))
                        .add(0.0D, 1.25D, 0.0D);
                playRandomWhisper(
                        clientLevel,
                        player,
                        whisperAt,
                        earlyRoadPhase || directorIntensity >= 2
                );
                Vec3 ghostAt = ground(
                        clientLevel,
                        player.position()
                                .add(forward.scale(4.0D))
                                .subtract(right.scale(
                                        randomSignOf(
                                                whisperAt,
                                                player.position(),
                                                right
                                        ) * 5.0D
                                )),
                        player.getY()
                );

                GHOSTS.add(new Ghost(
                        GhostType.SHADOW,
                        ghostAt,
                        ghostAt.add(right.scale(randomSigned(5.0D))),
                        32,
                        RANDOM.nextFloat() * 20.0F
                ));
            }

            case 4 -> {
                // Variant 4: a crawler rises 2 blocks ahead and scuttles to 2 blocks behind in 24
                // ticks, passing under the player, with flesh and growl sounds at its start.
                Vec3 start = ground(
                        clientLevel,
                        player.position()
                                .add(forward.scale(2.0D))
                                .add(right.scale(randomSigned(1.2D))),
                        player.getY()
                ).add(0.0D, -0.08D, 0.0D);
                GHOSTS.add(new Ghost(
                        GhostType.CRAWLER,
                        start,
                        player.position()
                                .subtract(forward.scale(2.0D)),
                        24,
                        0.0F
                ));
                playAt(
                        clientLevel,
                        start,
                        StoryContent.DIRECTOR_FLESH_GROWING,
                        1.05F,
                        0.90F
                );
                playAt(
                        clientLevel,
                        start,
                        StoryContent.ROAD_MONSTER_GROWL,
                        0.72F,
                        0.72F
                );
            }

            case 5 -> {
                // Variant 5: a whisper 0.7 blocks beside the eyes, and a hooded watcher standing
                // 18 blocks ahead for up to 220 ticks.
                Vec3 whisperAt = player.getEyePosition()
                        .add(right.scale(randomSign() * 0.7D));
                playRandomWhisper(
                        clientLevel,
                        player,
                        whisperAt,
                        true
                );
                Vec3 watcher = ground(
                        clientLevel,
                        player.position()
                                .add(
                                        forward.scale(18.0D)
                                ),
                        player.getY()
                );

                GHOSTS.add(new Ghost(
                        GhostType.HOODED,
                        watcher,
                        watcher,
                        220,
                        RANDOM.nextFloat() * 20.0F
                ));
            }

            case 6 -> {
                // Variant 6: a white figure flits from 3.4 blocks on one side to 3.4 on the other,
                // 1.8 to 2.6 blocks ahead, in 13 ticks. A child's laugh plays 2 blocks behind.
                double side = randomSign();
                Vec3 start = player.position()
                        .add(forward.scale(1.8D))
                        .add(right.scale(side * 3.4D));
                Vec3 end = player.position()
                        .add(forward.scale(2.6D))
                        .add(right.scale(-side * 3.4D));
                GHOSTS.add(new Ghost(
                        GhostType.WHITE,
                        start,
                        end,
                        13,
                        0.0F
                ));
                playAt(
                        clientLevel,
                        player.position()
                                .subtract(forward.scale(2.0D)),
                        StoryContent.DIRECTOR_CHILD_LAUGH,
                        1.00F,
                        1.02F
                );
            }

            case 7 -> {
                // Variant 7: footsteps 7 blocks behind, then tickPendingShocker fires kind 0 after
                // 48 ticks. Assigning pendingShocker replaces any scare already waiting.
                Vec3 signalAt = player.position()
                        .subtract(forward.scale(7.0D))
                        .add(right.scale(randomSigned(2.0D)));
                playAt(
                        clientLevel,
                        signalAt,
                        StoryContent.DIRECTOR_DISTANT_FOOTSTEPS,
                        0.82F,
                        1.08F
                );
                pendingShocker = new PendingShocker(48, 0);
            }

            default -> {
                // Variant 8, the only value left at level 3: a metal scrape 8 blocks to one side,
                // then kind 1 fires after 62 ticks.
                Vec3 scrapeAt = player.position()
                        .add(right.scale(randomSign() * 8.0D));
                playAt(
                        clientLevel,
                        scrapeAt,
                        StoryContent.DIRECTOR_METAL_SCRAPE,
                        0.62F,
                        0.92F
                );
                pendingShocker = new PendingShocker(62, 1);
            }
        }

        // 28 particles within 2.5 blocks of the player: indices divisible by 5 are soul flames,
        // the other even ones are ash, and the odd ones are soul.
        for (int i = 0; i < 28; i++) {
            SimpleParticleType particle = i % 5 == 0
                    ? ParticleTypes.SOUL_FIRE_FLAME
                    : i % 2 == 0
                    ? ParticleTypes.ASH
                    : ParticleTypes.SOUL;

            clientLevel.addParticle(
                    particle,
                    player.getX() + randomSigned(2.5D),
                    player.getY() + RANDOM.nextDouble() * 2.5D,
                    player.getZ() + randomSigned(2.5D),
                    randomSigned(0.035D),
                    0.012D + RANDOM.nextDouble() * 0.025D,
                    randomSigned(0.035D)
            );
        }
    }

    /**
     * Delay in ticks, and which follow-up to play: 0 for the rush from behind, anything else for
     * the charging face at the side.
     */
    private static final class PendingShocker {
        private int ticks;
        private final int kind;

        private PendingShocker(int ticks, int kind) {
            this.ticks = ticks;
            this.kind = kind;
        }
    }

    /**
     * Counts the delay down once per tick of onClientTick and fires when it reaches 0, so a delay
     * of 48 fires on the 48th call. The field is cleared before any checks, so the follow-up runs
     * at most once. It is dropped if the player or level is gone, or both modes are off, by then.
     */
    private static void tickPendingShocker(Minecraft minecraft) {
        if (pendingShocker == null || --pendingShocker.ticks > 0) {
            return;
        }

        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        int kind = pendingShocker.kind;
        pendingShocker = null;

        if (level == null
                || player == null
                || !(active || directorActive)) {
            return;
        }

        Vec3 forward = horizontal(player.getLookAngle());
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);

        if (kind == 0) {
            // Kind 0: a shadow rushes from 2.2 blocks behind to 1 block ahead, a block below eye
            // height, in 11 ticks, with an impact hit at the eyes.
            Vec3 start = player.getEyePosition()
                    .subtract(forward.scale(2.2D))
                    .subtract(0.0D, 1.0D, 0.0D);
            Vec3 end = player.getEyePosition()
                    .add(forward.scale(1.0D))
                    .subtract(0.0D, 1.0D, 0.0D);
            GHOSTS.add(new Ghost(
                    GhostType.SHADOW,
                    start,
                    end,
                    11,
                    0.0F
            ));
            playAt(
                    level,
                    player.getEyePosition(),
                    StoryContent.DIRECTOR_IMPACT_HIT,
                    1.32F,
                    0.90F
            );
        } else {
            // Other kinds: a charging face appears one block to a random side and sweeps to 2.8
            // blocks behind in 10 ticks. A flesh sound plays at its start and a hit at the eyes.
            double side = randomSign();
            Vec3 start = player.getEyePosition()
                    .add(right.scale(side * 1.0D))
                    .subtract(0.0D, 1.05D, 0.0D);
            Vec3 end = player.getEyePosition()
                    .subtract(forward.scale(2.8D))
                    .subtract(0.0D, 1.05D, 0.0D);
            GHOSTS.add(new Ghost(
                    GhostType.CHARGING_FACE,
                    start,
                    end,
                    10,
                    0.0F
            ));
            playAt(
                    level,
                    start,
                    StoryContent.DIRECTOR_FLESH_GROWING,
                    1.12F,
                    1.08F
            );
            playAt(
                    level,
                    player.getEyePosition(),
                    StoryContent.DIRECTOR_IMPACT_HIT,
                    1.18F,
                    1.04F
            );
        }
    }


    /**
     * Plays the demon whisper exactly at the given position, without playAt's 1.2 lift, at volume
     * 0.72-0.90 and pitch 0.94-1.03.
     */
    private static void playRandomWhisper(
            ClientLevel level,
            LocalPlayer player,
            Vec3 position,
            boolean late
    ) {
        SoundEvent whisper =
                StoryContent.ROAD_DEMON_WHISPER.get();

        level.playLocalSound(
                position.x,
                position.y,
                position.z,
                whisper,
                SoundSource.AMBIENT,
                0.72F + RANDOM.nextFloat() * 0.18F,
                0.94F + RANDOM.nextFloat() * 0.09F,
                false
        );
    }

    // Picks a sound index, stepping away from ones played recently.
    private static int nonRepeatingChoice(
            int bound
    ) {
        int choice = RANDOM.nextInt(bound);

        // Retries at most bound times. Each retry steps forward 1 to bound-1 places mod bound, so
        // it always leaves the current index. Example: with bound 7 and a recent choice of 3, a
        // draw of 2 gives (3+1+2)%7 = 6. If every retry lands on a recent index, that index is
        // returned anyway.
        for (int i = 0;
             i < bound
                     && RECENT_SOUNDS.contains(choice);
             i++) {
            choice = (choice + 1 + RANDOM.nextInt(
                    Math.max(
                            1,
                            bound - 1
                    )
            )) % bound;
        }

        RECENT_SOUNDS.addLast(choice);

        // History length is min(4, bound-1), and at least 1: four for both bounds 7 and 15. Both
        // bounds share the history, so indices 7-14 recorded at higher levels never block anything
        // at level 0.
        int keep =
                Math.min(
                        4,
                        Math.max(
                                1,
                                bound - 1
                        )
                );

        while (RECENT_SOUNDS.size() > keep) {
            RECENT_SOUNDS.removeFirst();
        }

        return choice;
    }

    /**
     * Swaps a type found among the last three spawns for a random one, with up to one try per
     * constant. Replacements come from every constant but the last declared. If every try hits a
     * recent type, the last draw is kept.
     */
    private static GhostType avoidRecentGhost(
            GhostType candidate
    ) {
        GhostType[] values =
                GhostType.values();

        for (int i = 0;
             i < values.length
                     && RECENT_GHOSTS.contains(candidate);
             i++) {
            candidate =
                    values[
                            RANDOM.nextInt(
                                    values.length - 1
                            )
                            ];

            if (candidate
                    == GhostType.CHARGING_FACE
                    && chargeCooldown > 0) {
                candidate =
                        GhostType.SHADOW;
            }
        }

        return candidate;
    }

    /**
     * Keeps the three most recently spawned types. Scare variants and delayed scares add ghosts
     * without recording them here.
     */
    private static void rememberGhost(
            GhostType type
    ) {
        RECENT_GHOSTS.addLast(type);

        while (RECENT_GHOSTS.size() > 3) {
            RECENT_GHOSTS.removeFirst();
        }
    }


    /**
     * Draws only in the AFTER_PARTICLES stage, and returns early when there are no ghosts and no
     * scene. Positions are interpolated between ticks with the partial tick.
     */
    public static void onRenderLevel(
            RenderLevelStageEvent event
    ) {
        if (event.getStage()
                != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || (GHOSTS.isEmpty()
                && cemeteryScene == null)) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level == null
                || minecraft.player == null) {
            return;
        }

        float partialTick = event.getPartialTick()
                .getGameTimeDeltaPartialTick(
                        false
                );

        Camera camera = event.getCamera();
        Vec3 cameraPosition = camera.getPosition();

        MultiBufferSource.BufferSource buffers =
                minecraft.renderBuffers().bufferSource();

        for (Ghost ghost : GHOSTS) {
            // Crawlers use the plain translucent type and take the light sampled at their block in
            // renderGhost. Other ghosts use the emissive type and are drawn full bright by vertex.
            RenderType type = ghost.type == GhostType.CRAWLER
                    ? RenderType.entityTranslucent(
                    ghost.type.texture
            )
                    : RenderType.entityTranslucentEmissive(
                    ghost.type.texture
            );

            VertexConsumer consumer =
                    buffers.getBuffer(type);

            renderGhost(
                    event.getPoseStack(),
                    consumer,
                    ghost,
                    partialTick,
                    camera,
                    cameraPosition
            );
        }

        if (cemeteryScene != null) {
            VertexConsumer consumer =
                    buffers.getBuffer(
                            RenderType.entityTranslucentEmissive(
                                    WHITE_GHOST
                            )
                    );

            // The scene receives the player's position so its lunge aims at where the player
            // stands now.
            renderCemeteryScene(
                    event,
                    consumer,
                    cameraPosition,
                    cemeteryScene,
                    minecraft.player.position()
            );
        }

        // Flushes every buffer opened above, so the ghosts are drawn within this stage.
        buffers.endBatch();
    }

    /**
     * Draws one ghost at its interpolated place on the start-to-end path, with faded alpha.
     * Crawlers turn to face along their path and are drawn by RoadCrawlerModel; every other type
     * becomes a stack of camera-facing quads.
     */
    private static void renderGhost(
            PoseStack pose,
            VertexConsumer consumer,
            Ghost ghost,
            float partialTick,
            Camera camera,
            Vec3 cameraPosition
    ) {
        float age =
                ghost.age + partialTick;

        // Share of life used: 0 at spawn and 1 at the end. For example, age 19.5 of a 39-tick life
        // gives 0.5.
        float progress =
                Mth.clamp(age / ghost.life, 0.0F, 1.0F);

        // Charging faces accelerate with progress squared, covering only a quarter of the path at
        // half time; the others ease in and out.
        float eased =
                ghost.type == GhostType.CHARGING_FACE
                        ? progress * progress
                        : smooth(progress);

        Vec3 position =
                ghost.start.lerp(ghost.end, eased);

        // Float bob of ±0.16 blocks with a period of about 55 ticks, offset by the ghost's phase;
        // crawlers stay on the ground.
        double bob = ghost.type == GhostType.CRAWLER
                ? 0.0D
                : Math.sin(
                (age + ghost.phase) * 0.115D
        ) * 0.16D;

        // Example: a shadow at half life gets alpha(0.5) = 235; times 0.72 that gives 169, and
        // times lookFade 1.0 it stays 169.
        int alpha =
                (int) (
                        alpha(progress)
                                * ghost.type.alphaScale
                                * ghost.lookFade
                );

        // Charging faces grow from 0.55 to 2.2 times their size as they close in.
        float scale =
                ghost.type == GhostType.CHARGING_FACE
                        ? 0.55F + progress * 1.65F
                        : 1.0F;

        pose.pushPose();

        // Drawing is relative to the camera. The ghost's position is the bottom edge of its quads,
        // since drawLayer spans y from 0 to height.
        pose.translate(
                position.x - cameraPosition.x,
                position.y + bob - cameraPosition.y,
                position.z - cameraPosition.z
        );

        if (ghost.type == GhostType.CRAWLER) {
            Vec3 travel =
                    ghost.end.subtract(ghost.start);

            // Faces along the travel direction, atan2(x, z) in degrees. A path shorter than about
            // 0.03 blocks counts as stationary and faces the camera instead.
            float yaw =
                    travel.horizontalDistanceSqr()
                            < 0.001D
                            ? -camera.getYRot()
                            : (float) (
                            Mth.atan2(
                                    travel.x,
                                    travel.z
                            )
                                    * Mth.RAD_TO_DEG
                    );

            pose.mulPose(
                    Axis.YP.rotationDegrees(yaw)
            );

            Minecraft minecraft =
                    Minecraft.getInstance();

            // Light sampled at the crawler's block, or full bright when no level is loaded.
            int light = minecraft.level == null
                    ? LightTexture.FULL_BRIGHT
                    : LevelRenderer.getLightColor(
                    minecraft.level,
                    BlockPos.containing(
                            position
                    )
            );

            RoadCrawlerModel.render(
                    pose,
                    consumer,
                    age,
                    alpha,
                    light
            );

            // Pops before the early return so the event's pose stack stays balanced.
            pose.popPose();
            return;
        }

        // Turns the quads about the vertical axis to face the camera, so the same face shows from
        // any horizontal angle.
        pose.mulPose(
                Axis.YP.rotationDegrees(
                        -camera.getYRot()
                )
        );

        pose.scale(scale, scale, scale);

        // Three layers from back to front: a wider one behind at a third of the alpha, the main
        // one, and a slightly smaller one in front at half the alpha.
        drawLayer(
                pose,
                consumer,
                -0.08F,
                ghost.type.width * 1.08F,
                ghost.type.height,
                alpha / 3,
                ghost.type
        );

        drawLayer(
                pose,
                consumer,
                0.0F,
                ghost.type.width,
                ghost.type.height,
                alpha,
                ghost.type
        );

        drawLayer(
                pose,
                consumer,
                0.08F,
                ghost.type.width * 0.92F,
                ghost.type.height * 0.98F,
                alpha / 2,
                ghost.type
        );

        // Shadow, white, drowned and hooded ghosts also get two narrower quads turned 26 degrees
        // either way at a third of the alpha. Each turn sits in its own push/pop so it does not
        // carry over.
        if (ghost.type != GhostType.CRAWLER
                && ghost.type != GhostType.CHARGING_FACE) {
            pose.pushPose();
            pose.mulPose(
                    Axis.YP.rotationDegrees(26.0F)
            );
            drawLayer(
                    pose,
                    consumer,
                    0.0F,
                    ghost.type.width * 0.78F,
                    ghost.type.height * 0.94F,
                    alpha / 3,
                    ghost.type
            );
            pose.popPose();

            pose.pushPose();
            pose.mulPose(
                    Axis.YP.rotationDegrees(-26.0F)
            );
            drawLayer(
                    pose,
                    consumer,
                    0.0F,
                    ghost.type.width * 0.78F,
                    ghost.type.height * 0.94F,
                    alpha / 3,
                    ghost.type
            );
            pose.popPose();
        }

        pose.popPose();
    }

    /**
     * Scripted cemetery apparition in four phases by age. It sways between the side points until
     * 120, glides to the centre by 155, and holds there until 180. It then lunges at the player
     * over 20 ticks while growing and fading out. CemeteryScene.tick plays the sounds at the same
     * ages.
     */
    private static void renderCemeteryScene(
            RenderLevelStageEvent event,
            VertexConsumer consumer,
            Vec3 cameraPosition,
            CemeteryScene scene,
            Vec3 playerPosition
    ) {
        float partialTick =
                event.getPartialTick()
                        .getGameTimeDeltaPartialTick(
                                false
                        );

        float age =
                scene.age + partialTick;

        Vec3 position;
        int alpha = 225;
        float scale = 1.0F;
        float glow = 0.0F;

        if (age < 120.0F) {
            // The wave runs from 0 to 1 with a period of about 66 ticks. It starts at 0, so the
            // ghost begins on the left point.
            float wave = (float) (
                    (Math.sin(
                            age * 0.095F
                                    - Math.PI / 2.0D
                    ) + 1.0D) * 0.5D
            );

            position =
                    scene.left.lerp(
                            scene.right,
                            wave
                    );

            // Fades in by 7 per tick from 25, capped at 225, which it reaches at age 29.
            alpha = Math.min(
                    225,
                    25 + (int) age * 7
            );
        } else if (age < 155.0F) {
            // Sway position at the moment the sway phase ended (age 120).
            float finalWave = (float) (
                    (Math.sin(
                            120.0F * 0.095F
                                    - Math.PI / 2.0D
                    ) + 1.0D) * 0.5D
            );

            Vec3 swayPosition =
                    scene.left.lerp(
                            scene.right,
                            finalWave
                    );

            // Smoothstep over 35 ticks from the final sway point to the centre, so the motion does
            // not jump at age 120.
            float blend = smooth(
                    Mth.clamp(
                            (age - 120.0F) / 35.0F,
                            0.0F,
                            1.0F
                    )
            );

            position =
                    swayPosition.lerp(
                            scene.center,
                            blend
                    );
        } else if (age < 180.0F) {
            // Holds still at the centre from 155 to 180. Alpha keeps its default of 225 from age
            // 120 until the lunge.
            position = scene.center;
        } else {
            // Lunge progress from 0 to 1 over ages 180-200, also passed to the model as glow.
            float attack = Mth.clamp(
                    (age - 180.0F) / 20.0F,
                    0.0F,
                    1.0F
            );

            glow = attack;

            Vec3 attackTarget =
                    playerPosition.add(
                            0.0D,
                            0.15D,
                            0.0D
                    );

            Vec3 toPlayer =
                    attackTarget.subtract(
                            scene.center
                    );

            // Aims 2.2 blocks past the player along the line from the centre, so the ghost passes
            // through. If the player is within 0.1 blocks of the centre, the target is the
            // player's own spot.
            if (toPlayer.lengthSqr() > 0.01D) {
                attackTarget =
                        attackTarget.add(
                                toPlayer.normalize()
                                        .scale(2.2D)
                        );
            }

            // Squared progress makes the lunge accelerate.
            position = scene.center.lerp(
                    attackTarget,
                    attack * attack
            );

            // Grows to 1.52 times its size by the end of the lunge.
            scale =
                    1.0F + attack * 0.52F;

            // Full 235 until progress 0.82, then fades to 0 at progress 1; for example, progress
            // 0.91 gives 117.
            alpha = (int) (
                    235.0F * (
                            1.0F
                                    - Mth.clamp(
                                    (attack - 0.82F)
                                            / 0.18F,
                                    0.0F,
                                    1.0F
                            )
                    )
            );
        }

        // Bob of ±0.18 blocks with a period of about 48 ticks, through every phase.
        double bob = Math.sin(
                age * 0.13F
        ) * 0.18D;

        // Head turn on top of facing the camera. While swaying it flips between +34 and -34
        // degrees with the sign of cos(age*0.095); it eases to 0 during the glide to the centre
        // and stays 0 afterwards.
        float lookOffset =
                age < 120.0F
                        ? Math.cos(
                        age * 0.095F
                ) >= 0.0D
                        ? 34.0F
                        : -34.0F
                        : age < 155.0F
                        ? 34.0F * (
                        1.0F
                                - smooth(
                                (age - 120.0F) / 35.0F
                        )
                )
                        : 0.0F;

        PoseStack pose = event.getPoseStack();
        pose.pushPose();

        pose.translate(
                position.x - cameraPosition.x,
                position.y + bob - cameraPosition.y,
                position.z - cameraPosition.z
        );

        pose.mulPose(
                Axis.YP.rotationDegrees(
                        -event.getCamera().getYRot()
                                + lookOffset
                )
        );

        pose.scale(scale, scale, scale);

        CemeteryGhostModel.render(
                pose,
                consumer,
                age,
                alpha,
                glow
        );

        pose.popPose();
    }

    /**
     * Emits one quad in the pose's XY plane at z = depth, centred on x, from the ground up to
     * height. The texture's top row (v = 0) maps to the top edge.
     */
    private static void drawLayer(
            PoseStack pose,
            VertexConsumer consumer,
            float depth,
            float width,
            float height,
            int alpha,
            GhostType type
    ) {
        float half = width * 0.5F;
        PoseStack.Pose last = pose.last();

        vertex(consumer, last, -half, 0.0F, depth, 0.0F, 1.0F, alpha, type);
        vertex(consumer, last, half, 0.0F, depth, 1.0F, 1.0F, alpha, type);
        vertex(consumer, last, half, height, depth, 1.0F, 0.0F, alpha, type);
        vertex(consumer, last, -half, height, depth, 0.0F, 0.0F, alpha, type);
    }

    /**
     * One vertex tinted with the type's colour. Alpha is clamped to 0..255, full-bright light
     * makes these quads ignore world lighting, and the normal points along +Z of the current pose.
     */
    private static void vertex(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float x,
            float y,
            float z,
            float u,
            float v,
            int alpha,
            GhostType type
    ) {
        consumer.addVertex(pose, x, y, z)
                .setColor(
                        type.red,
                        type.green,
                        type.blue,
                        Mth.clamp(alpha, 0, 255)
                )
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Builds a PNG path under textures/entity/road_horror in the welmevo_story namespace; for
     * example, crawler maps to textures/entity/road_horror/crawler.png.
     */
    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath(
                "welmevo_story",
                "textures/entity/road_horror/" + name + ".png"
        );
    }

    /**
     * Flattens a vector onto the ground plane and normalizes it. When the look is nearly straight
     * up or down, the flattened length drops below about 0.03 and +Z is returned, so callers
     * always get a unit vector.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 horizontal = vector.multiply(1.0D, 0.0D, 1.0D);
        return horizontal.lengthSqr() < 0.001D
                ? new Vec3(0.0D, 0.0D, 1.0D)
                : horizontal.normalize();
    }

    // Snaps to the terrain surface, falling back to the reference height when the surface is far off.
    private static Vec3 ground(
            ClientLevel level,
            Vec3 position,
            double referenceY
    ) {
        // Height just above the highest motion-blocking block in the column, ignoring leaves.
        // Example: with a reference of 64 and a surface of 80, the gap is 16, so 64 is kept; a
        // surface of 68 would be used.
        int topY = level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.floor(position.x),
                Mth.floor(position.z)
        );

        double y = Math.abs(topY - referenceY) > 7.0D
                ? referenceY
                : topY;

        return new Vec3(position.x, y, position.z);
    }

    /**
     * Uses one random draw. Draw counts matter for what a seeded directed event produces.
     */
    private static double randomSign() {
        return RANDOM.nextBoolean() ? 1.0D : -1.0D;
    }

    /**
     * Value between -maximum and maximum, built from two draws: the sign and the size.
     */
    private static double randomSigned(double maximum) {
        return randomSign() * RANDOM.nextDouble() * maximum;
    }

    private static double randomSignOf(
            Vec3 start,
            Vec3 center,
            Vec3 right
    ) {
        // +1 when start lies on the positive side of center along right, -1 otherwise; a point
        // exactly on the line counts as +1.
        return start.subtract(center).dot(right) >= 0.0D ? 1.0D : -1.0D;
    }

    /**
     * Plays a sound 1.2 blocks above the given point, in the ambient category and without distance
     * delay. Most callers pass ground points, so the lift raises the source off the ground.
     */
    private static void playAt(
            ClientLevel level,
            Vec3 position,
            Supplier<? extends SoundEvent> sound,
            float volume,
            float pitch
    ) {
        level.playLocalSound(
                position.x,
                position.y + 1.2D,
                position.z,
                sound.get(),
                SoundSource.AMBIENT,
                volume,
                pitch,
                false
        );
    }

    /**
     * Smoothstep, 3v² - 2v³, for v in 0..1; for example, 0.25 gives 0.15625 and 0.5 gives 0.5.
     */
    private static float smooth(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Alpha from 0 to 235 over a ghost's life: it fades in over the first 13%, out over the last
     * 22%, and is full in between. Example: progress 0.065 is halfway through the fade-in and
     * gives 117, as does progress 0.89 on the fade-out.
     */
    private static int alpha(float progress) {
        float fadeIn = Mth.clamp(progress / 0.13F, 0.0F, 1.0F);
        float fadeOut = Mth.clamp((1.0F - progress) / 0.22F, 0.0F, 1.0F);
        return (int) (235.0F * Math.min(fadeIn, fadeOut));
    }

    /**
     * Only static members; no instances are made.
     */
    private RoadHorrorEffects() {
    }

    /**
     * Mutable positions of the cemetery apparition, its two sway ends and its centre, which
     * updateTracking moves. age counts ticks since the scene started.
     */
    private static final class CemeteryScene {
        private Vec3 left;
        private Vec3 right;
        private Vec3 center;
        private int age;

        private CemeteryScene(
                Vec3 left,
                Vec3 right,
                Vec3 center
        ) {
            this.left = left;
            this.right = right;
            this.center = center;
        }

        /**
         * Advances one tick and returns true once the scene is over. The ages match
         * renderCemeteryScene: tracking stops at 180 when the lunge starts, the singing stops at
         * 155 when the glide to the centre ends, and the scene ends at 204, after the 20-tick
         * lunge.
         */
        private boolean tick(Minecraft minecraft) {
            age++;

            if (age < 180 && minecraft.player != null) {
                updateTracking(minecraft.player);
            }

            if (age == 155) {
                minecraft.getSoundManager().stop(
                        ResourceLocation.fromNamespaceAndPath(
                                "welmevo_story",
                                "cemetery_evelina_singing"
                        ),
                        SoundSource.AMBIENT
                );
            }

            // The lunge scream uses the hostile category, unlike the ambient sounds elsewhere, and
            // plays from the scene's centre 1.5 blocks up.
            if (age == 180 && minecraft.level != null) {
                minecraft.level.playLocalSound(
                        center.x,
                        center.y + 1.5D,
                        center.z,
                        StoryContent.CEMETERY_DEMON_SCREAM.get(),
                        SoundSource.HOSTILE,
                        1.15F,
                        0.92F,
                        false
                );
            }

            if (age < 204) {
                return false;
            }

            minecraft.getSoundManager().stop(
                    ResourceLocation.fromNamespaceAndPath(
                            "welmevo_story",
                            "cemetery_evelina_singing"
                    ),
                    SoundSource.AMBIENT
            );

            return true;
        }

        // Moves the scene back in front of the player when it is too close or out of view.
        private void updateTracking(LocalPlayer player) {
            Vec3 look = horizontal(player.getLookAngle());
            Vec3 toGhost = center.subtract(player.position())
                    .multiply(1.0D, 0.0D, 1.0D);
            // Horizontal distance, and the cosine between the look and the direction to the
            // centre. A centre within 0.01 blocks counts as behind the player.
            double distance = toGhost.length();
            double facing = distance < 0.01D
                    ? -1.0D
                    : toGhost.normalize().dot(look);

            // Left alone while at least 6 blocks away and within about 68 degrees of the view
            // centre (cosine 0.38).
            if (distance >= 6.0D && facing >= 0.38D) {
                return;
            }

            Vec3 target = player.position()
                    .add(look.scale(7.2D))
                    .add(0.0D, 0.22D, 0.0D);
            // Eases the centre 11.5% of the way per tick toward a point 7.2 blocks ahead, so after
            // 10 ticks about 29% of the gap is left.
            center = center.lerp(target, 0.115D);

            // Rebuilds the sway ends across the current view at ±3.4 blocks, so a moved scene
            // still sways side to side as the player sees it.
            Vec3 side = new Vec3(-look.z, 0.0D, look.x);
            left = center.add(side.scale(3.4D));
            right = center.add(side.scale(-3.4D));
        }
    }

    /**
     * One live ghost: a fixed type, path, lifetime in ticks and bob phase, plus two changing
     * values, its age and lookFade, a multiplier on alpha that starts at 1.
     */
    private static final class Ghost {
        private final GhostType type;
        private final Vec3 start;
        private final Vec3 end;
        private final int life;
        private final float phase;
        private int age;
        private float lookFade = 1.0F;

        private Ghost(
                GhostType type,
                Vec3 start,
                Vec3 end,
                int life,
                float phase
        ) {
            this.type = type;
            this.start = start;
            this.end = end;
            this.life = life;
            this.phase = phase;
        }

        /**
         * Advances one tick and reports whether to remove the ghost. A hooded figure older than 18
         * ticks loses 0.18 of lookFade on each tick the player looks within about 22 degrees of it
         * (cosine 0.93), measured horizontally from its start point. lookFade only ever falls: six
         * such ticks take it from 1.0 to below 0.02, which removes the ghost.
         */
        private boolean tick(LocalPlayer player) {
            age++;

            if (type == GhostType.HOODED && age > 18) {
                Vec3 toGhost = start.subtract(player.getEyePosition());
                if (toGhost.lengthSqr() > 0.1D
                        && horizontal(toGhost).dot(
                        horizontal(player.getLookAngle())
                ) > 0.93D) {
                    lookFade -= 0.18F;
                }
            }

            return age >= life || lookFade <= 0.02F;
        }
    }
}
