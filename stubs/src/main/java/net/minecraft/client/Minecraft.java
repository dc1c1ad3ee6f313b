// Stand-in for Minecraft's client (host, not rebuilt): the local player, its level and connection, and the client tick.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.ChatVisiblity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public final File gameDirectory;
    public final Options options;
    private ClientPacketListener connection;
    private final SoundManager soundManager = new SoundManager();
    private final net.minecraft.server.packs.repository.PackRepository resourcePackRepository = new net.minecraft.server.packs.repository.PackRepository();
    private int resourceReloads;
    /** The GUI size screens are laid out in (a window of 854 x 480 at GUI scale 2). */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;
    private final com.mojang.blaze3d.platform.Window window = new com.mojang.blaze3d.platform.Window(GUI_WIDTH, GUI_HEIGHT);
    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();
    public final net.minecraft.client.gui.Font font = new net.minecraft.client.gui.Font();
    public net.minecraft.client.gui.screens.Screen screen;
    /** What the crosshair is on, picked each tick from the local player's eyes. */
    public net.minecraft.world.phys.HitResult hitResult;
    private final Camera camera = new Camera();
    private final net.minecraft.client.renderer.RenderBuffers renderBuffers = new net.minecraft.client.renderer.RenderBuffers();
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher =
        new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    /** The fog colour of the last frame with a level, as the mods left it. */
    private net.minecraft.world.phys.Vec3 fogColor;
    /** The HUD's layers in drawing order, filled by RegisterGuiLayersEvent. */
    private final java.util.Map<net.minecraft.resources.ResourceLocation, net.minecraft.client.gui.LayeredDraw.Layer> guiLayers =
        new java.util.LinkedHashMap<>();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.options = new Options(this, gameDirectory);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Joins the client to a world (the host calls it when the local player logs in, with nulls when it leaves). */
    public void join(ClientPacketListener connection, ClientLevel level, LocalPlayer player) {
        this.connection = connection;
        this.level = level;
        this.player = player;
    }

    /** Whether the player may chat, from the chat visibility option. */
    public ChatStatus getChatStatus() {
        return options.chatVisibility().get() == ChatVisiblity.HIDDEN ? ChatStatus.DISABLED_BY_OPTIONS : ChatStatus.ENABLED;
    }

    public enum ChatStatus {
        ENABLED,
        DISABLED_BY_OPTIONS
    }

    /** Queues work for the client thread; the next client tick runs it. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Shows a screen (null closes the current one): the old one is told it was removed, the new one is laid out. */
    public void setScreen(net.minecraft.client.gui.screens.Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public com.mojang.blaze3d.platform.Window getWindow() {
        return window;
    }

    /** Single-player pauses while a pausing screen is open. */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public net.minecraft.client.renderer.RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public net.minecraft.client.renderer.entity.EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** The HUD's layers (the host fills them through RegisterGuiLayersEvent). */
    public java.util.Map<net.minecraft.resources.ResourceLocation, net.minecraft.client.gui.LayeredDraw.Layer> guiLayers() {
        return guiLayers;
    }

    /**
     * A key press: the open screen gets it, else the key bindings count it; then the input event is posted. 1 is the
     * press action.
     */
    public void pressKey(int keyCode, int scanCode, int modifiers) {
        if (screen != null) {
            screen.keyPressed(keyCode, scanCode, modifiers);
        } else {
            for (KeyMapping key : options.keyMappings) {
                if (key.matches(keyCode)) {
                    key.click();
                }
            }
        }
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.InputEvent.Key(keyCode, scanCode, 1, modifiers));
    }

    /**
     * One frame: with a level, the camera at the local player, the fog colour (white, the stand-in has no biome colours,
     * through the dimension's effects where it has them, then the mods' ComputeFogColor), the entities through their
     * renderers and each level render stage's event; then the HUD layers and the open screen. Nothing is drawn: returns
     * the frame's GUI surface (its drawn text) and the buffers keep the vertex counts.
     */
    public net.minecraft.client.gui.GuiGraphics renderFrame(float partialTick) {
        DeltaTracker deltaTracker = runsNormally -> partialTick;
        if (level != null && player != null) {
            camera.setup(player);
            net.minecraft.world.phys.Vec3 fog = new net.minecraft.world.phys.Vec3(1.0D, 1.0D, 1.0D);
            net.minecraft.client.renderer.DimensionSpecialEffects effects = net.minecraft.client.renderer.DimensionSpecialEffects.forType(level.dimensionType());
            if (effects != null) {
                fog = effects.getBrightnessDependentFogColor(fog, 1.0F);
            }
            net.neoforged.neoforge.client.event.ViewportEvent.ComputeFogColor fogEvent = NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.client.event.ViewportEvent.ComputeFogColor((float) fog.x, (float) fog.y, (float) fog.z));
            fogColor = new net.minecraft.world.phys.Vec3(fogEvent.getRed(), fogEvent.getGreen(), fogEvent.getBlue());
            com.mojang.blaze3d.vertex.PoseStack poseStack = new com.mojang.blaze3d.vertex.PoseStack();
            net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
            net.minecraft.world.phys.Vec3 eye = camera.getPosition();
            for (net.minecraft.world.entity.Entity entity : java.util.List.copyOf(level.entityList())) {
                if (entity != player && entity != player.serverPlayer()) {
                    entityRenderDispatcher.render(entity, eye.x(), eye.y(), eye.z(), partialTick, poseStack, buffers,
                        net.minecraft.client.renderer.LevelRenderer.getLightColor(level, entity.blockPosition()));
                }
            }
            for (net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage stage : net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.ORDER) {
                NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLevelStageEvent(stage, poseStack, deltaTracker, camera));
            }
            buffers.endBatch();
        }
        net.minecraft.client.gui.GuiGraphics graphics = new net.minecraft.client.gui.GuiGraphics(this);
        if (level != null && player != null) {
            guiLayers.values().forEach(layer -> layer.render(graphics, deltaTracker));
        }
        if (screen != null) {
            screen.render(graphics, 0, 0, partialTick);
        }
        return graphics;
    }

    /** The fog colour of the last frame with a level (null before the first). */
    public net.minecraft.world.phys.Vec3 fogColor() {
        return fogColor;
    }

    /**
     * The use key pressed: for each hand the interaction key event is posted (cancelling it ends the click); with the
     * crosshair on an entity the interact packet goes to the server, which lets its player interact on its next tick.
     */
    public void startUseItem() {
        if (player == null) {
            return;
        }
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered(1, hand)).isCanceled()) {
                return;
            }
            if (hitResult instanceof net.minecraft.world.phys.EntityHitResult entityHit) {
                net.minecraft.server.level.ServerPlayer serverPlayer = player.serverPlayer();
                serverPlayer.getServer().execute(() -> serverPlayer.interactOn(entityHit.getEntity(), hand));
                return;
            }
        }
    }

    /**
     * The nearest entity whose box the look ray from the local player's eyes meets within the entity reach (3 blocks),
     * else a miss at the ray's end (blocks are not picked here).
     */
    private net.minecraft.world.phys.HitResult pick() {
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        net.minecraft.world.phys.Vec3 look = player.getLookAngle();
        double reach = 3.0D;
        net.minecraft.world.entity.Entity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (net.minecraft.world.entity.Entity entity : level.entityList()) {
            if (entity == player || entity == player.serverPlayer() || entity.isRemoved() || entity.isSpectator()) {
                continue;
            }
            double distance = rayDistance(entity.getBoundingBox(), eye, look);
            if (distance >= 0.0D && distance <= reach && distance < nearestDistance) {
                nearest = entity;
                nearestDistance = distance;
            }
        }
        net.minecraft.world.phys.Vec3 end = eye.add(look.scale(nearest == null ? reach : nearestDistance));
        return nearest != null ? new net.minecraft.world.phys.EntityHitResult(nearest, end)
            : net.minecraft.world.phys.BlockHitResult.miss(end, net.minecraft.core.Direction.UP, net.minecraft.core.BlockPos.containing(end.x, end.y, end.z));
    }

    /** How far along the unit ray it enters the box (0 when it starts inside), or -1 when it misses. */
    private static double rayDistance(net.minecraft.world.phys.AABB box, net.minecraft.world.phys.Vec3 origin, net.minecraft.world.phys.Vec3 direction) {
        double near = 0.0D;
        double far = Double.MAX_VALUE;
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double[] from = {origin.x, origin.y, origin.z};
        double[] step = {direction.x, direction.y, direction.z};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(step[axis]) < 1.0E-9D) {
                if (from[axis] < min[axis] || from[axis] > max[axis]) {
                    return -1.0D;
                }
            } else {
                double t1 = (min[axis] - from[axis]) / step[axis];
                double t2 = (max[axis] - from[axis]) / step[axis];
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
                if (near > far) {
                    return -1.0D;
                }
            }
        }
        return near;
    }

    /** The client's resource packs (the host's start adds the sources mods give with AddPackFindersEvent). */
    public net.minecraft.server.packs.repository.PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    /** Reloads the resources of the selected packs (no resources are loaded here; the stand-in counts the reloads). */
    public java.util.concurrent.CompletableFuture<Void> reloadResourcePacks() {
        resourceReloads++;
        return java.util.concurrent.CompletableFuture.completedFuture(null);
    }

    public int resourceReloads() {
        return resourceReloads;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /**
     * One client tick: the queued client work, the pre event, the local player's position from its server side, the
     * key bindings' clicks, the open screen's tick, the post event, then a frame (drawing nothing).
     */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) {
            player.syncFromServer();
            player.tickCount++;
            hitResult = level == null ? null : pick();
        }
        soundManager.tick();
        while (options.keyTogglePerspective.consumeClick()) {
            options.setCameraType(options.getCameraType().cycle());
        }
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        renderFrame(0.0F);
    }
}
