/*
 * Registers a command that needs permission level 2, with German and English literals that both
 * run the same removal. The removal walks each server level, discards every ferryman entity it
 * finds, clears the saved anchor so the periodic restore stops respawning one, and reports the
 * count with logging enabled, so other operators see it too.
 */
package de.welmevo.ferryman.command;

import com.mojang.brigadier.CommandDispatcher;

import de.welmevo.ferryman.entity.FerrymanAnchorData;
import de.welmevo.ferryman.entity.FerrymanEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class FerrymanCommands {
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.literal("ferryman")
            .requires(source -> source.hasPermission(2))
            .then(Commands.literal("entfernen").executes(context -> removeAll(context.getSource())))
            .then(Commands.literal("remove").executes(context -> removeAll(context.getSource()))));
    }

    /**
     * Only entities currently loaded are found. The count is the command's result, so two ferrymen
     * in one level plus one in another return 3.
     */
    private static int removeAll(CommandSourceStack source) {
        int removed = 0;
        for (ServerLevel level : source.getServer().getAllLevels()) {
            // Collect first so the entity list isn't modified while iterating
            List<FerrymanEntity> ferrymen = new ArrayList<>();
            for (Entity entity : level.getEntities().getAll()) {
                if (entity instanceof FerrymanEntity ferryman) {
                    ferrymen.add(ferryman);
                }
            }
            for (FerrymanEntity ferryman : ferrymen) {
                ferryman.discard();
                removed++;
            }
        }
        // Clearing after discarding means a restore check that runs later finds no anchor to act
        // on.
        FerrymanAnchorData.get(source.getServer()).clear();
        int total = removed;
        source.sendSuccess(() -> Component.literal("Der Fährmann und sein gespeicherter Anker wurden entfernt (" + total + ")."), true);
        return removed;
    }

    private FerrymanCommands() {
    }
}
