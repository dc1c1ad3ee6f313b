// The stand-in's one start (host, not rebuilt): does what the host does with the mods on the classpath. It finds each
// part by its META-INF/neoforge.mods.toml, constructs each @Mod class with its own mod bus, registers the
// @EventBusSubscriber classes, fills the registries, posts the setup, creative tab, client registration, pack finder,
// payload, permission and command events, starts the server, logs players in and out (the first one is the local
// single-player client) and ticks. The example and every test use it.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.network.config.SynchronizeRegistriesTask;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.permission.PermissionAPI;

public final class Host {
    private static Host instance;
    private final Path directory;
    private final Map<String, IEventBus> modBuses = new LinkedHashMap<>();
    private final Map<String, Object> mods = new LinkedHashMap<>();
    private final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs = new LinkedHashMap<>();
    private final MinecraftServer server;
    private final Minecraft client;

    private Host(Path directory) {
        this.directory = directory;
        FMLPaths.setGameDirectory(directory);
        try {
            Files.createDirectories(directory.resolve("config"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        this.client = new Minecraft(directory.toFile());
        List<Class<?>> classes = modClasses();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && List.of(mod.dist()).contains(Dist.CLIENT)) {
                modBuses.put(mod.value(), BusBuilder.builder().build());
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                IEventBus bus = subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus(subscriber.modid().isEmpty() ? modIdOf(type, classes) : subscriber.modid()) : NeoForge.EVENT_BUS;
                bus.register(type);
            }
        }
        ModFiles.fillModList(modBuses);
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && modBuses.containsKey(mod.value())) {
                mods.put(mod.value(), construct(type, modBuses.get(mod.value())));
            }
        }
        for (ResourceKey<? extends Registry<?>> key : registryKeys()) {
            postModBus(new RegisterEvent(key));
        }
        postModBus(new EntityAttributeCreationEvent());
        postSetup(new FMLCommonSetupEvent());
        postSetup(new FMLClientSetupEvent());
        // the creative tabs' contents, the client's dimension effects and pack finders (the server keeps no data packs)
        for (Field field : CreativeModeTabs.class.getFields()) {
            try {
                if (field.get(null) instanceof ResourceKey<?> key) {
                    @SuppressWarnings("unchecked")
                    ResourceKey<CreativeModeTab> tab = (ResourceKey<CreativeModeTab>) key;
                    BuildCreativeModeTabContentsEvent contents = new BuildCreativeModeTabContentsEvent(tab);
                    postModBus(contents);
                    creativeTabs.put(tab, List.copyOf(contents.getEntries()));
                }
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
        postModBus(new RegisterDimensionSpecialEffectsEvent());
        postModBus(new AddPackFindersEvent(PackType.CLIENT_RESOURCES,
            client.getResourcePackRepository()::addPackFinder));
        postModBus(new AddPackFindersEvent(PackType.SERVER_DATA, source -> {
        }));
        client.getResourcePackRepository().reload();
        // the client's HUD layers, then its resources: model layers and entity renderers
        postModBus(new RegisterGuiLayersEvent(client.guiLayers()));
        Map<ModelLayerLocation, LayerDefinition> modelLayers = new LinkedHashMap<>();
        postModBus(new EntityRenderersEvent.RegisterLayerDefinitions(modelLayers));
        Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();
        postModBus(new EntityRenderersEvent.RegisterRenderers(renderers));
        client.getEntityRenderDispatcher().createRenderers(renderers, modelLayers);
        postModBus(new RegisterPayloadHandlersEvent());
        this.server = new MinecraftServer(directory);
        PermissionAPI.initializePermissionAPI();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** Starts the host once per process in the given directory (the server's working and game directory). */
    public static synchronized Host start(Path directory) {
        if (instance == null) {
            instance = new Host(directory.toAbsolutePath());
        }
        return instance;
    }

    public static Host get() {
        return instance;
    }

    public MinecraftServer server() {
        return server;
    }

    public Minecraft client() {
        return client;
    }

    public Set<String> modIds() {
        return mods.keySet();
    }

    /** What the mods added to a creative tab (BuildCreativeModeTabContentsEvent), in order. */
    public List<ItemStack> creativeTab(ResourceKey<CreativeModeTab> tab) {
        return creativeTabs.getOrDefault(tab, List.of());
    }

    public IEventBus modBus(String modId) {
        IEventBus bus = modBuses.get(modId);
        if (bus == null) {
            throw new IllegalStateException("No mod " + modId);
        }
        return bus;
    }

    /** Logs a player in; the first player online becomes the local client's player. Operators get level 4. */
    public ServerPlayer login(String name, boolean operator) {
        return login(name, operator, server.overworld());
    }

    /**
     * Logs a player in whose saved position lies in the given level. The connection first goes through the configuration
     * phase: the host's task sends the registries and tags, to the local client's end when this player is the local
     * client (else the server's end runs alone), the client's answer finishes the task and the finish packet ends it.
     */
    public ServerPlayer login(String name, boolean operator, ServerLevel level) {
        ServerConfigurationPacketListenerImpl configuration = new ServerConfigurationPacketListenerImpl(ConnectionType.NEOFORGE,
            List.of(new SynchronizeRegistriesTask()));
        if (client.player == null) {
            configuration.attachClient(new ClientConfigurationPacketListenerImpl(ConnectionType.NEOFORGE, RegistryAccess.EMPTY, true));
        }
        configuration.startConfiguration();
        configuration.finishCurrentTask(SynchronizeRegistriesTask.TYPE);
        ServerPlayer player = new ServerPlayer(server, level, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()));
        player.setPos(0.5D, 64.0D, 0.5D);
        player.connection = new ServerGamePacketListenerImpl(player, ConnectionType.NEOFORGE);
        if (operator) {
            server.getPlayerList().op(player.getUUID());
        }
        server.getPlayerList().getPlayers().add(player);
        level.entityList().add(player);
        if (client.player == null) {
            ClientPacketListener connection = new ClientPacketListener(player.connection);
            player.connection.attachClient(connection);
            ClientLevel clientLevel = new ClientLevel(player.serverLevel());
            client.join(connection, clientLevel, new LocalPlayer(clientLevel, player));
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(client.player, connection));
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.disconnect();
        server.getPlayerList().getPlayers().remove(player);
        player.level().entityList().remove(player);
        if (client.player != null && client.player.serverPlayer() == player) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.player, client.getConnection()));
            client.join(null, null, null);
        }
    }

    /**
     * Stops the server as the host does when it shuts down: the stopping event, the levels' saved data written, then the
     * server halts.
     */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.getAllLevels().forEach(ServerLevel::save);
        server.halt();
    }

    /** Runs ticks of the server, each followed by a client tick. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
        }
    }

    /**
     * The player's right click on a block face with what is in the hand (the use-item-on packet): unless sneaking with an
     * item, the block's use with the item, then without it; then the item's use on the block.
     */
    public InteractionResult useItemOn(ServerPlayer player, InteractionHand hand,
            BlockPos pos, Direction face) {
        ServerLevel level = player.serverLevel();
        ItemStack stack = player.getItemInHand(hand);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        BlockState state = level.getBlockState(pos);
        if (client.player != null && client.player.serverPlayer() == player && (!player.isShiftKeyDown() || stack.isEmpty())) {
            // The local client's side first, before it sends the click: the block's use on the client's level, with the
            // client's copy of the hand (client-side screens open here; the client's own block predictions are dropped).
            client.player.setShiftKeyDown(player.isShiftKeyDown());
            BlockState clientState = client.level.getBlockState(pos);
            if (clientState.useItemOn(stack.copy(), client.level, client.player, hand, hit) == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                    && hand == InteractionHand.MAIN_HAND) {
                clientState.useWithoutItem(client.level, client.player, hit);
            }
        }
        if (!player.isShiftKeyDown() || stack.isEmpty()) {
            ItemInteractionResult itemResult = state.useItemOn(stack, level, player, hand, hit);
            if (itemResult.consumesAction()) {
                return itemResult.result();
            }
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) {
                    return result;
                }
            }
        }
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        return stack.getItem().useOn(new UseOnContext(level, player, hand, stack, hit));
    }

    /**
     * The player's right click in the air with what is in the hand (the use-item packet): the local client's side first
     * when this is the client's player, then the server's; the stack the server's use leaves goes back into the hand.
     */
    public InteractionResult useItem(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        if (client.player != null && client.player.serverPlayer() == player) {
            stack.getItem().use(client.level, client.player, hand);
        }
        InteractionResultHolder<ItemStack> result = stack.getItem().use(player.level(), player, hand);
        if (result.getObject() != stack) {
            player.setItemInHand(hand, result.getObject());
        }
        return result.getResult();
    }

    /** The player's right click on an entity (the interact packet). */
    public InteractionResult interact(ServerPlayer player, Entity entity, InteractionHand hand) {
        return player.interactOn(entity, hand);
    }

    /**
     * The dead player's respawn button: the server replaces the player by a new one (see PlayerList.respawn), which the
     * local client then plays if it played the old one.
     */
    public ServerPlayer respawn(ServerPlayer player) {
        ServerPlayer replacement = server.getPlayerList().respawn(player, false);
        if (client.player != null && client.player.serverPlayer() == player) {
            ClientLevel level = new ClientLevel(replacement.serverLevel());
            client.join(client.getConnection(), level, new LocalPlayer(level, replacement));
        }
        return replacement;
    }

    /** Runs a line as the player's typed command. */
    public void command(ServerPlayer player, String line) {
        server.getCommands().performPrefixedCommand(CommandSourceStack.of(player), line);
    }

    private void postModBus(Event event) {
        modBuses.values().forEach(bus -> bus.post(event));
    }

    private void postSetup(ParallelDispatchEvent event) {
        postModBus(event);
        event.runQueuedWork();
    }

    private static Object construct(Class<?> type, IEventBus bus) {
        try {
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                Object[] arguments = new Object[parameters.length];
                boolean fits = true;
                for (int i = 0; i < parameters.length; i++) {
                    if (parameters[i] == IEventBus.class) {
                        arguments[i] = bus;
                    } else if (parameters[i] == Dist.class) {
                        arguments[i] = Dist.CLIENT;
                    } else {
                        fits = false;
                    }
                }
                if (fits) {
                    constructor.setAccessible(true);
                    return constructor.newInstance(arguments);
                }
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot construct mod " + type.getName(), exception);
        }
        throw new IllegalStateException("No usable constructor in mod " + type.getName());
    }

    /** Block and item first, then every other registry key that Registries names. */
    private static List<ResourceKey<? extends Registry<?>>> registryKeys() {
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>(List.of(Registries.BLOCK, Registries.ITEM));
        for (Field field : Registries.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof ResourceKey<?> key && !keys.contains(key)) {
                    @SuppressWarnings("unchecked")
                    ResourceKey<? extends Registry<?>> registryKey = (ResourceKey<? extends Registry<?>>) key;
                    keys.add(registryKey);
                }
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
        return keys;
    }

    private static String modIdOf(Class<?> type, List<Class<?>> classes) {
        return classes.stream().filter(other -> other.isAnnotationPresent(Mod.class))
            .filter(other -> type.getName().startsWith(other.getPackageName()))
            .map(other -> other.getAnnotation(Mod.class).value()).findFirst()
            .orElseThrow(() -> new IllegalStateException("No mod for " + type.getName()));
    }

    /** The classes of every part on the classpath: every root that holds a META-INF/neoforge.mods.toml. */
    private static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        try {
            ClassLoader loader = Host.class.getClassLoader();
            List<String> mixinPackages = new ArrayList<>();
            for (String config : standin.mixin.MixinClassLoader.configs(loader)) {
                try (Reader reader = new InputStreamReader(loader.getResourceAsStream(config), StandardCharsets.UTF_8)) {
                    mixinPackages.add(JsonParser.parseReader(reader).getAsJsonObject().get("package").getAsString() + ".");
                }
            }
            Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
            for (URL toml : Collections.list(tomls)) {
                for (String name : classNames(toml)) {
                    // Mixin classes are applied to their targets, never loaded themselves.
                    if (mixinPackages.stream().noneMatch(name::startsWith)) {
                        classes.add(Class.forName(name, false, loader));
                    }
                }
            }
        } catch (IOException | ClassNotFoundException | URISyntaxException exception) {
            throw new IllegalStateException("Cannot read the mods", exception);
        }
        return classes;
    }

    private static List<String> classNames(URL toml) throws IOException, URISyntaxException {
        if (toml.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                return jar.stream().map(entry -> entry.getName()).filter(name -> name.endsWith(".class") && !name.contains("module-info"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.')).toList();
            }
        }
        Path root = Path.of(toml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(file -> file.toString().endsWith(".class"))
                .map(file -> root.relativize(file).toString().replace(File.separatorChar, '.'))
                .map(name -> name.substring(0, name.length() - 6)).toList();
        }
    }
}
