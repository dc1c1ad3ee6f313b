/*
 * Builds a quarry chain of water grate, pipes, valve, hydro generator, main breaker, five power
 * cables and a lift controller in one east-running row at y 64, with a lift platform and guide
 * rails beside it, and drives it through a running server. The static setup places every block
 * once, and the two ordered tests share that world. The first test brings power through to the
 * lift and records the tick when the breaker was switched. The second test turns the generator off
 * and on again, then uses that recorded tick to wait out the timed reset.
 */
package de.welmevo.story;

import static de.welmevo.story.StoryWorld.*;
import static de.welmevo.story.content.StoryContent.*;
import static org.junit.jupiter.api.Assertions.*;

import de.welmevo.story.block.OldHydroGeneratorBlock;
import de.welmevo.story.block.OldPowerCableBlock;
import de.welmevo.story.block.QuarryBreakerBlock;
import de.welmevo.story.block.QuarryLiftControllerBlock;
import de.welmevo.story.block.QuarryLiftPlatformBlock;
import de.welmevo.story.block.WaterIntakeValveBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Host;

/**
 * ST15: the quarry, laid out in a row: water grate, pipe, valve, pipe, generator, breaker, five cables, lift controller;
 * a lift platform on a guide-rail column beside it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QuarryTest {
    static Host host;
    static ServerPlayer anna;
    /**
     * All positions hang off the grate at x 300: the valve is at 302, the generator at 304, the
     * breaker at 305, the cables at 306 to 310 and the controller at 311.
     */
    static final BlockPos GRATE = new BlockPos(300, 64, 0);
    static final BlockPos VALVE = GRATE.offset(2, 0, 0);
    static final BlockPos GENERATOR = GRATE.offset(4, 0, 0);
    static final BlockPos BREAKER = GRATE.offset(5, 0, 0);
    static final BlockPos CONTROLLER = GRATE.offset(11, 0, 0);
    /**
     * The platform stands one block south of the guide-rail column at x 312, z 6, which runs from
     * y 64 to 70, so the lift can climb at most six blocks.
     */
    static final BlockPos PLATFORM = new BlockPos(312, 64, 5);
    /**
     * Set by the first test and read by the second, so the second test depends on the ordered run
     * and gets no usable value on its own.
     */
    static long breakerSwitched;

    @BeforeAll
    static void start() {
        host = StoryHost.start(true);
        anna = join(host, "Anna", false);
        stand(anna, 305.5, 64, -3.5);
        host.tick(1);
        put(anna, GRATE, WATER_INTAKE_GRATE.get());
        put(anna, GRATE.east(), OLD_WATER_PIPE.get());
        put(anna, VALVE, WATER_INTAKE_VALVE.get());
        put(anna, GRATE.offset(3, 0, 0), OLD_WATER_PIPE.get());
        put(anna, GENERATOR, OLD_HYDRO_GENERATOR.get());
        put(anna, BREAKER, QUARRY_MAIN_BREAKER.get());
        for (int x = 6; x <= 10; x++) {
            put(anna, GRATE.offset(x, 0, 0), OLD_POWER_CABLE.get());
        }
        put(anna, CONTROLLER, QUARRY_LIFT_CONTROLLER.get());
        put(anna, PLATFORM, QUARRY_LIFT_PLATFORM.get());
        for (int y = 64; y <= 70; y++) {
            put(anna, new BlockPos(312, y, 6), QUARRY_LIFT_GUIDE_RAIL.get());
        }
    }

    @Test
    @Order(1)
    void waterDrivesTheCrankedGeneratorTheBreakerPowersTheCablesInAWaveAndTheLiftCarriesThePlayer() {
        // The generator is refused while it has no water, whether the valve is shut or, as checked
        // next, open over a dry grate.
        use(host, anna, GENERATOR);
        assertEquals("message.welmevo_story.generator_no_water", lastMessage(anna));
        use(host, anna, VALVE);
        assertTrue(at(anna, VALVE).getValue(WaterIntakeValveBlock.OPEN));
        use(host, anna, GENERATOR);
        assertEquals("message.welmevo_story.generator_no_water", lastMessage(anna), "an open valve on a dry grate");
        // Only the water block under the grate lets cranking count.
        put(anna, GRATE.below(), Blocks.WATER);
        // Each use raises the generator's STAGE by one, and after the third it reports running at
        // 3 of 3.
        for (int crank = 1; crank <= 3; crank++) {
            use(host, anna, GENERATOR);
            assertEquals(crank, at(anna, GENERATOR).getValue(OldHydroGeneratorBlock.STAGE));
        }
        assertEquals("message.welmevo_story.generator_running[3, 3]", lastMessage(anna));
        host.tick(20);
        // The generator runs, but twenty ticks later the first cable past the breaker is still
        // unpowered, so power stops at a disabled breaker.
        assertFalse(at(anna, GRATE.offset(6, 0, 0)).getValue(OldPowerCableBlock.POWERED), "no power past the open breaker");
        use(host, anna, CONTROLLER);
        assertEquals("message.welmevo_story.lift_no_power", lastMessage(anna));

        use(host, anna, BREAKER);
        breakerSwitched = host.server().getTickCount();
        // Three ticks after the breaker is switched, the nearest cable at x 306 is powered but the
        // far one at x 310 is not, which shows that power spreads cable by cable rather than all
        // at once.
        host.tick(3);
        assertTrue(at(anna, GRATE.offset(6, 0, 0)).getValue(OldPowerCableBlock.POWERED));
        assertFalse(at(anna, GRATE.offset(10, 0, 0)).getValue(OldPowerCableBlock.POWERED), "the wave has not reached the far cable yet");
        host.tick(20);
        assertTrue(at(anna, GRATE.offset(10, 0, 0)).getValue(OldPowerCableBlock.POWERED));
        assertTrue(at(anna, CONTROLLER).getValue(QuarryLiftControllerBlock.READY));

        // The player stands on the platform's cell at y 64.2 so that the lift carries them.
        stand(anna, 312.5, 64.2, 5.5);
        use(host, anna, CONTROLLER);
        assertEquals("message.welmevo_story.lift_ascending", lastMessage(anna));
        host.tick(35);
        // After 35 ticks the platform has moved from y 64 to 70, and the player has gone from 64.2
        // to 70.2 with it.
        BlockPos top = PLATFORM.above(6);
        assertTrue(at(anna, top).is(QUARRY_LIFT_PLATFORM.get()));
        assertFalse(at(anna, top).getValue(QuarryLiftPlatformBlock.MOVING));
        assertEquals(70.2, anna.getY(), 1e-6, "the player rode up six blocks");
    }

    @Test
    @Order(2)
    void closingTheValveStopsTheGeneratorAndFiveMinutesAfterTheBreakerWasSwitchedTheQuarryResets() {
        stand(anna, 305.5, 64, -3.5);
        use(host, anna, VALVE);
        // Twenty-one ticks after the valve is closed, the generator has dropped to stage 0 and the
        // cable has lost power.
        host.tick(21);
        assertEquals(0, at(anna, GENERATOR).getValue(OldHydroGeneratorBlock.STAGE));
        assertFalse(at(anna, GRATE.offset(6, 0, 0)).getValue(OldPowerCableBlock.POWERED));
        // cranked up again, a click between the valve closing and the next poll stops it and cuts the power at once
        use(host, anna, VALVE);
        for (int crank = 1; crank <= 3; crank++) {
            use(host, anna, GENERATOR);
        }
        host.tick(5);
        assertTrue(at(anna, GRATE.offset(6, 0, 0)).getValue(OldPowerCableBlock.POWERED));
        // Closing the valve and then using the generator before the next check stops it at once,
        // without waiting for the poll.
        use(host, anna, VALVE);
        use(host, anna, GENERATOR);
        assertEquals(0, at(anna, GENERATOR).getValue(OldHydroGeneratorBlock.STAGE));
        assertFalse(at(anna, GRATE.offset(6, 0, 0)).getValue(OldPowerCableBlock.POWERED));
        use(host, anna, VALVE);
        use(host, anna, GENERATOR);

        // the valve's and the generator's deadlines moved with their later use; the breaker's is the first due
        host.tick((int) (breakerSwitched + 5999 - host.server().getTickCount()));
        assertTrue(at(anna, BREAKER).getValue(QuarryBreakerBlock.ENABLED));
        host.tick(2);
        assertFalse(at(anna, BREAKER).getValue(QuarryBreakerBlock.ENABLED));
        assertFalse(at(anna, VALVE).getValue(WaterIntakeValveBlock.OPEN));
        assertEquals(0, at(anna, GENERATOR).getValue(OldHydroGeneratorBlock.STAGE));
    }
}
