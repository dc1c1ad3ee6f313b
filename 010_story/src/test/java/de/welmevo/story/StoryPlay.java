package de.welmevo.story;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;
import de.markusbordihn.easynpc.entity.easynpc.data.DisplayAttributeData;
import de.markusbordihn.easynpc.entity.easynpc.data.ModelData;
import de.welmevo.story.database.StoryStatePersistence;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import standin.Host;

/** What admins and players do in the story tests: join, type commands, place NPCs, and read what reached them. */
final class StoryPlay {
    private StoryPlay() {
    }

    /** Logs in and ticks until the story's login (database state, session) has been applied. */
    static ServerPlayer join(Host host, String name, boolean admin) {
        ServerPlayer player = host.login(name, admin);
        await(host, () -> !StoryStatePersistence.session(player).isEmpty() || player.connection.disconnectReason() != null);
        host.tick(1);
        return player;
    }

    static void await(Host host, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            host.tick(1);
            sleep(5);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the typed command and returns the chat lines it produced, one per line. */
    static String say(Host host, ServerPlayer player, String line) {
        int before = player.receivedMessages().size();
        host.command(player, line);
        List<Component> messages = player.receivedMessages();
        return String.join("\n", messages.subList(before, messages.size()).stream().map(StoryPlay::text).toList());
    }

    /** A message as the client would resolve it: a literal's text, or a translatable's key. */
    static String text(Component component) {
        return component.getString();
    }

    /** The player reads a story document: takes it in hand and uses it. */
    static void read(Host host, ServerPlayer player, String document) {
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new net.minecraft.world.item.ItemStack(
            net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("welmevo_story", document))));
        host.useItem(player, net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    /** Payloads and packets of one type sent to the player, oldest first. */
    static <T> List<T> sent(ServerPlayer player, Class<T> type) {
        List<?> all = net.minecraft.network.protocol.common.custom.CustomPacketPayload.class.isAssignableFrom(type)
            ? player.connection.sentPayloads() : player.connection.sentPackets();
        return all.stream().filter(type::isInstance).map(type::cast).toList();
    }

    static <T> T last(ServerPlayer player, Class<T> type) {
        List<T> list = sent(player, type);
        return list.isEmpty() ? null : list.getLast();
    }

    /**
     * Moves the player's running scene clock on: the dialogs time their audio by the wall clock (50 ms a scene tick),
     * so instead of waiting minutes the scene's start is set back.
     */
    static void advance(Class<?> manager, int sceneTicks, ServerPlayer... players) {
        try {
            Field active = manager.getDeclaredField("ACTIVE");
            active.setAccessible(true);
            for (ServerPlayer player : players) {
                Object scene = ((Map<?, ?>) active.get(null)).get(player.getUUID());
                Field started = scene.getClass().getDeclaredField("startedAtNanos");
                started.setAccessible(true);
                started.setLong(scene, started.getLong(scene) - sceneTicks * 50_000_000L);
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** The subtitle of the last title the player was shown: the objective it announces. */
    static String objective(ServerPlayer player) {
        return last(player, net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket.class).text().getString();
    }

    static String lastMessage(ServerPlayer player) {
        return text(player.receivedMessages().getLast());
    }

    /** An EasyNPC placed in the level (EasyNPC's own entity is not served here). */
    static Npc npc(ServerLevel level, double x, double y, double z) {
        Npc npc = new Npc(level);
        npc.setPos(x, y, z);
        level.addFreshEntity(npc);
        return npc;
    }

    static final class Npc extends PathfinderMob implements EasyNPC<Npc> {
        static final EntityType<Npc> TYPE = EntityType.Builder.<Npc>of(Npc::new, net.minecraft.world.entity.MobCategory.MISC).sized(0.6F, 1.8F).build("easy_npc");
        /** The model parts shown, by name ("Head", ...), as EasyNPC's model data sets and saves them. */
        final CompoundTag model = new CompoundTag();
        @SuppressWarnings("unchecked")
        private final ModelData<Npc> modelData = (ModelData<Npc>) Proxy.newProxyInstance(ModelData.class.getClassLoader(), new Class<?>[] {ModelData.class},
            (proxy, method, args) -> {
                String name = method.getName();
                if (name.startsWith("setModel")) {
                    model.putBoolean(name.substring(8, name.length() - 7), (Boolean) args[0]);
                } else {
                    CompoundTag from = name.startsWith("read") ? (CompoundTag) args[0] : model;
                    CompoundTag to = from == model ? (CompoundTag) args[0] : model;
                    from.getAllKeys().forEach(key -> to.putBoolean(key, from.getBoolean(key)));
                }
                return null;
            });

        Npc(EntityType<Npc> type, Level level) {
            super(type, level);
            model.putBoolean("Head", true);
        }

        Npc(Level level) {
            this(TYPE, level);
        }

        @Override
        public ModelData<Npc> getEasyNPCModelData() {
            return modelData;
        }

        @Override
        public DisplayAttributeData<Npc> getEasyNPCDisplayAttributeData() {
            return set -> {
            };
        }
    }
}
