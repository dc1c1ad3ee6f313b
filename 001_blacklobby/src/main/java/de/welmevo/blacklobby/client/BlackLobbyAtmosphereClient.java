/*
 * Client side of the atmosphere: the bridge receiver turns each server signal into a 30-tick
 * countdown, which every client tick counts down. While the countdown is positive and the player
 * is in the overworld, the tick handler keeps one looping ambient sound alive, scatters drifting
 * particles around the player and plays randomly scheduled positional sounds. The fog colour
 * handler tints fog for as long as the countdown is positive. All state is static and shared
 * between these handlers and the loop sound's own tick.
 */
package de.welmevo.blacklobby.client;

import de.welmevo.blacklobby.AtmosphereBridge;
import de.welmevo.blacklobby.BlackLobbyAtmosphere;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

@EventBusSubscriber(modid = BlackLobbyAtmosphere.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class BlackLobbyAtmosphereClient {
    private static final Random RANDOM = new Random();

    /**
     * Client ticks left before the effect counts as inactive; with refreshes every 10 server
     * ticks, a lost packet or two does not interrupt the effect.
     */
    private static int signalTicks;
    /**
     * Counts only ticks on which the effect ran, so both sound schedules pause while it is
     * inactive.
     */
    private static int ticks;
    /**
     * Both schedule fields start at 0, so the first addition and the first mood sound play on the
     * first active tick.
     */
    private static int nextAdditionTick;
    private static int nextMoodTick;
    /**
     * Current loop instance, replaced by a new one once it has stopped.
     */
    private static NetherLoopSound loopSound;

    private BlackLobbyAtmosphereClient() {
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // The receiver maps a true payload to a fresh 30-tick countdown and false to 0; the
        // game-bus listeners are added only here, after client setup.
        event.enqueueWork(() -> {
            AtmosphereBridge.setReceiver(active -> signalTicks = active ? 30 : 0);
            NeoForge.EVENT_BUS.addListener(BlackLobbyAtmosphereClient::onClientTick);
            NeoForge.EVENT_BUS.addListener(BlackLobbyAtmosphereClient::onFogColor);
        });
    }

    public static boolean active() {
        return signalTicks > 0;
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Outside a world the countdown is cleared, so a leftover signal cannot carry into the
        // next session.
        if (minecraft.level == null || minecraft.player == null || minecraft.getConnection() == null) {
            signalTicks = 0;
            return;
        }
        if (signalTicks > 0) {
            signalTicks--;
        }
        if (!active() || minecraft.level.dimension() != Level.OVERWORLD) {
            return;
        }
        ticks++;
        ensureLoopSound(minecraft);
        spawnAtmosphereParticles(minecraft);
        playAtmosphereSounds(minecraft);
    }

    private static void ensureLoopSound(Minecraft minecraft) {
        // A stopped instance is not restarted; a new one is created instead, for example after the
        // previous loop faded out while inactive.
        if (loopSound == null || loopSound.isStopped()) {
            loopSound = new NetherLoopSound(SoundEvents.AMBIENT_NETHER_WASTES_LOOP.value());
            minecraft.getSoundManager().play(loopSound);
        }
    }

    private static void spawnAtmosphereParticles(Minecraft minecraft) {
        // Nine placement attempts per tick: indices 0 to 3 land near the player (radius 1.5 to 10,
        // height -1 to +7), indices 4 to 8 farther out (radius 8 to 32, height -1 to +16).
        for (int i = 0; i < 9; i++) {
            boolean near = i < 4;
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            double radius = near ? 1.5 + RANDOM.nextDouble() * 8.5 : 8.0 + RANDOM.nextDouble() * 24.0;
            double x = minecraft.player.getX() + Math.cos(angle) * radius;
            double z = minecraft.player.getZ() + Math.sin(angle) * radius;
            double y = minecraft.player.getY() - 1.0 + RANDOM.nextDouble() * (near ? 8.0 : 17.0);
            BlockPos pos = BlockPos.containing(x, y, z);
            // Positions inside blocks are skipped rather than retried, so enclosed spaces get
            // fewer than nine particles per tick.
            if (!minecraft.level.isEmptyBlock(pos)) {
                continue;
            }

            double driftX = (RANDOM.nextDouble() - 0.5) * (near ? 0.02 : 0.012);
            double driftZ = (RANDOM.nextDouble() - 0.5) * (near ? 0.02 : 0.012);
            // kind 0 to 99 gives these shares: ash 34%, white ash 24%, crimson spore 21%, smoke
            // 11%, small flame 6%, large smoke 3%, dripping lava 1%.
            int kind = RANDOM.nextInt(100);
            // Viel Asche, etwas seltener weisse Asche, wenige rötliche Sporen,
            // ganz selten Rauch, sehr selten ein kleines Feuerchen.
            if (kind < 34) {
                minecraft.level.addParticle(ParticleTypes.ASH, x, y, z, driftX, -0.004, driftZ);
            } else if (kind < 58) {
                minecraft.level.addParticle(ParticleTypes.WHITE_ASH, x, y, z, driftX, -0.003, driftZ);
            } else if (kind < 79) {
                minecraft.level.addParticle(ParticleTypes.CRIMSON_SPORE, x, y, z, driftX, -0.002, driftZ);
            } else if (kind < 90) {
                // Smoke types rise with damped sideways drift, while ash and spores sink slowly.
                minecraft.level.addParticle(ParticleTypes.SMOKE, x, y, z, driftX * 0.5, 0.006, driftZ * 0.5);
            } else if (kind < 96) {
                minecraft.level.addParticle(ParticleTypes.SMALL_FLAME, x, y, z, driftX, 0.008, driftZ);
            } else if (kind < 99) {
                minecraft.level.addParticle(ParticleTypes.LARGE_SMOKE, x, y, z, driftX * 0.3, 0.010, driftZ * 0.3);
            } else {
                minecraft.level.addParticle(ParticleTypes.DRIPPING_LAVA, x, y, z, 0.0, 0.0, 0.0);
            }
        }
    }

    private static void playAtmosphereSounds(Minecraft minecraft) {
        // Additions are rescheduled 140 to 360 ticks ahead and placed 8 to 23 blocks away at
        // volume 0.32 to 0.48.
        if (ticks >= nextAdditionTick) {
            SoundEvent[] additions = {
                    SoundEvents.AMBIENT_NETHER_WASTES_ADDITIONS.value(),
                    SoundEvents.AMBIENT_BASALT_DELTAS_ADDITIONS.value(),
                    SoundEvents.AMBIENT_CRIMSON_FOREST_ADDITIONS.value(),
                    SoundEvents.AMBIENT_SOUL_SAND_VALLEY_ADDITIONS.value()
            };
            playSpatialSound(minecraft, additions[RANDOM.nextInt(additions.length)], 8.0, 23.0, 0.32F, 0.48F);
            nextAdditionTick = ticks + 140 + RANDOM.nextInt(221); // 7–18 Sekunden.
        }
        // Mood sounds come rarer, farther and louder: 440 to 960 ticks apart, 13 to 29 blocks
        // away, volume 0.48 to 0.68.
        if (ticks >= nextMoodTick) {
            SoundEvent[] moods = {
                    SoundEvents.AMBIENT_NETHER_WASTES_MOOD.value(),
                    SoundEvents.AMBIENT_BASALT_DELTAS_MOOD.value(),
                    SoundEvents.AMBIENT_CRIMSON_FOREST_MOOD.value(),
                    SoundEvents.AMBIENT_SOUL_SAND_VALLEY_MOOD.value()
            };
            playSpatialSound(minecraft, moods[RANDOM.nextInt(moods.length)], 13.0, 29.0, 0.48F, 0.68F);
            nextMoodTick = ticks + 440 + RANDOM.nextInt(521); // 22–48 Sekunden.
        }
    }

    private static void playSpatialSound(Minecraft minecraft, SoundEvent sound, double minRadius, double maxRadius,
                                         float minVolume, float maxVolume) {
        // Picks a uniform angle and a radius in [minRadius, maxRadius) for a point on a ring
        // around the player, from 3 below to 6 above eye height; pitch varies between 0.90 and
        // 1.08, and the final false plays it without distance delay.
        double angle = RANDOM.nextDouble() * Math.PI * 2.0;
        double radius = minRadius + RANDOM.nextDouble() * (maxRadius - minRadius);
        double x = minecraft.player.getX() + Math.cos(angle) * radius;
        double y = minecraft.player.getEyeY() - 3.0 + RANDOM.nextDouble() * 9.0;
        double z = minecraft.player.getZ() + Math.sin(angle) * radius;
        float volume = minVolume + RANDOM.nextFloat() * (maxVolume - minVolume);
        float pitch = 0.90F + RANDOM.nextFloat() * 0.18F;
        minecraft.level.playLocalSound(x, y, z, sound, SoundSource.AMBIENT, volume, pitch, false);
    }

    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        // The tint depends only on the countdown, so it lasts until the signal runs out.
        if (!active()) {
            return;
        }
        event.setRed(0.36F);
        event.setGreen(0.008F);
        event.setBlue(0.014F);
    }

    private static final class NetherLoopSound extends AbstractTickableSoundInstance {
        private float fade;

        private NetherLoopSound(SoundEvent sound) {
            // Relative with no attenuation, the loop plays at the same loudness wherever the
            // player stands; it starts silent and tick fades it in.
            super(sound, SoundSource.AMBIENT, RandomSource.create());
            looping = true;
            delay = 0;
            relative = true;
            volume = 0.0F;
            pitch = 0.96F;
            attenuation = SoundInstance.Attenuation.NONE;
        }

        /**
         * Lets the sound manager start this instance even though its initial volume is 0.
         */
        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public void tick() {
            // Fades up by 0.008 per tick towards 0.28 (35 ticks from silence) while active, and
            // down by 0.012 per tick otherwise (24 ticks from full) before stopping itself; a
            // signal returning mid-fade ramps the same instance back up.
            float target = active() ? 0.28F : 0.0F;
            fade = Mth.clamp(fade + (target > fade ? 0.008F : -0.012F), 0.0F, 0.28F);
            volume = fade;
            if (!active() && fade <= 0.0F) {
                stop();
            }
        }
    }
}
