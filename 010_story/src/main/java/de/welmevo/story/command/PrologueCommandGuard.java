package de.welmevo.story.command;

import com.mojang.brigadier.ParseResults;

import de.welmevo.story.dialog.StoryPlayerData;
import de.welmevo.story.permission.StoryPermissions;

import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.CommandEvent;

/**
 * Registered only in story mode. Until a player has completed the story, the only commands they
 * can run are the ones the story itself hands them.
 */
public final class PrologueCommandGuard {
    /**
     * tresor is sent by SafeCodeScreen, nebenquest is the players' side-quest command.
     */
    private static final Set<String> STORY_COMMANDS = Set.of("tresor", "nebenquest");

    private PrologueCommandGuard() {}

    public static void onCommand(CommandEvent event) {
        ParseResults<CommandSourceStack> parse = event.getParseResults();
        CommandSourceStack source = parse.getContext().getSource();
        // The console and command blocks have no entity, and other entities are no story players;
        // none of them is stopped. Admins and players who finished the story are free as well.
        if (!(source.getEntity() instanceof ServerPlayer player)) return;
        if (StoryPermissions.isAdmin(player) || StoryPlayerData.isComplete(player)) return;
        if (STORY_COMMANDS.contains(root(parse.getReader().getString()))) return;
        event.setCanceled(true);
        player.sendSystemMessage(Component.literal("Dieser Befehl ist während der Geschichte nicht verfügbar.").withStyle(ChatFormatting.RED));
    }

    /**
     * The first word of the typed line, without a leading slash, e.g. "tresor" for
     * "/tresor L19-R8-L17". Unknown or malformed commands are judged by the same word.
     */
    private static String root(String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        int space = line.indexOf(' ');
        return (space < 0 ? line : line.substring(0, space)).toLowerCase(Locale.ROOT);
    }
}
