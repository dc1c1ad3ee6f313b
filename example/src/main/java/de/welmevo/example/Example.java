package de.welmevo.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/**
 * Does the host's part for every mod in the build: starts them through the stand-in, logs one local player in as the
 * single-player host with operator rights, then ticks the server at 20 ticks a second while each line typed on standard
 * input runs as that player's command. Everything the player is sent is printed: chat lines, and each payload whenever
 * it differs from the last one of its kind. Ends at the end of the input.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Host host = Host.start(Path.of(args.length > 0 ? args[0] : "."));
        ServerPlayer player = host.login(args.length > 1 ? args[1] : "Spieler", true);
        System.out.println("Gestartet: " + String.join(", ", host.modIds()) + ". Befehle als " + player.getScoreboardName() + " eingeben:");
        Thread input = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String command = line.trim();
                    if (!command.isEmpty()) {
                        host.server().execute(() -> host.command(player, command));
                    }
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            host.server().execute(host::stop);
        }, "stdin");
        input.setDaemon(true);
        input.start();
        Printer printer = new Printer(player);
        while (host.server().isRunning()) {
            long next = System.nanoTime() + 50_000_000L;
            host.tick(1);
            printer.print();
            Thread.sleep(Math.max(0L, (next - System.nanoTime()) / 1_000_000L));
        }
        printer.print();
    }

    /** Prints what reached the player since the last call. */
    private static final class Printer {
        private final ServerPlayer player;
        private final Map<CustomPacketPayload.Type<?>, CustomPacketPayload> lastPayloads = new HashMap<>();
        private int messages;
        private int payloads;

        Printer(ServerPlayer player) {
            this.player = player;
        }

        void print() {
            List<Component> received = player.receivedMessages();
            for (; messages < received.size(); messages++) {
                System.out.println("> " + received.get(messages).getString());
            }
            List<CustomPacketPayload> sent = player.connection.sentPayloads();
            for (; payloads < sent.size(); payloads++) {
                CustomPacketPayload payload = sent.get(payloads);
                if (!payload.equals(lastPayloads.put(payload.type(), payload))) {
                    System.out.println("> [" + payload.type().id() + "] " + payload);
                }
            }
        }
    }
}
