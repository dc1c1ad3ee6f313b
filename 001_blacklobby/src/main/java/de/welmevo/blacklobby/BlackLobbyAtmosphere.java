/*
 * Mod entry point and server side: the constructor hooks payload registration onto the mod bus and
 * a per-tick handler onto the game bus. The payload is registered for server-to-client play under
 * protocol version "1" and marked optional, so connections lacking it are not refused. On the
 * receiving side its handler forwards each payload to AtmosphereBridge. After each server tick,
 * the handler resends an active signal to every connected player every 10 ticks and pins the
 * overworld day time to NIGHT_TIME every 20 ticks.
 */
package de.welmevo.blacklobby;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod(BlackLobbyAtmosphere.MOD_ID)
public final class BlackLobbyAtmosphere {
    public static final String MOD_ID = "blacklobby_atmosphere";
    private static final long NIGHT_TIME = 18000L;

    public BlackLobbyAtmosphere(IEventBus modBus) {
        modBus.addListener(this::registerPayloads);
        NeoForge.EVENT_BUS.addListener(this::serverTick);
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1").optional().playToClient(
                AtmospherePayload.TYPE,
                AtmospherePayload.STREAM_CODEC,
                (payload, context) -> AtmosphereBridge.accept(payload)
        );
    }

    private void serverTick(ServerTickEvent.Post event) {
        int ticks = event.getServer().getTickCount();

        // Signal alle zehn Ticks erneuern.
        if (ticks % 10 == 0) {
            for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
                PacketDistributor.sendToPlayer(player, new AtmospherePayload(true));
            }
        }

        // Erhält den Himmelseffekt stabil.
        if (ticks % 20 == 0) {
            ServerLevel overworld = event.getServer().getLevel(Level.OVERWORLD);
            // The null check covers a server without a loaded overworld, and the time is only
            // written when it has drifted from NIGHT_TIME.
            if (overworld != null && overworld.getDayTime() != NIGHT_TIME) {
                overworld.setDayTime(NIGHT_TIME);
            }
        }
    }
}
