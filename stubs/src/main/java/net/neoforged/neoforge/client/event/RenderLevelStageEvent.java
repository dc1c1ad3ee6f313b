// Stand-in for NeoForge's RenderLevelStageEvent (host, not rebuilt): posted at each stage of drawing the level in a
// frame, with the frame's pose, camera and partial tick.
package net.neoforged.neoforge.client.event;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final DeltaTracker partialTick;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, DeltaTracker partialTick, Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    public Stage getStage() {
        return stage;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public DeltaTracker getPartialTick() {
        return partialTick;
    }

    public Camera getCamera() {
        return camera;
    }

    /** The stages, in the order a frame passes them. */
    public static final class Stage {
        /**
         * This stub defines only these six stages; NeoForge's Stage has more, such as
         * AFTER_TRANSLUCENT_BLOCKS and AFTER_BLOCK_ENTITIES, and its event also offers the level
         * renderer and the matrices.
         */
        public static final Stage AFTER_SKY = new Stage("after_sky");
        public static final Stage AFTER_SOLID_BLOCKS = new Stage("after_solid_blocks");
        public static final Stage AFTER_ENTITIES = new Stage("after_entities");
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        public static final Stage AFTER_WEATHER = new Stage("after_weather");
        public static final Stage AFTER_LEVEL = new Stage("after_level");
        public static final List<Stage> ORDER = List.of(AFTER_SKY, AFTER_SOLID_BLOCKS, AFTER_ENTITIES, AFTER_PARTICLES, AFTER_WEATHER, AFTER_LEVEL);

        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
