/*
 * Registers the /nebenquest command tree for side quests. Any player can list the progress of
 * every quest or request a hint for one quest. Admins can also receive a kit of side-quest device
 * items and reset one quest or all quests. Resets clear the shared SideQuestData and then the
 * rewards of each party member through SideQuestManager.
 */
package de.welmevo.story.sidequest;

import com.mojang.brigadier.arguments.StringArgumentType;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.party.StoryPartyManager;
import de.welmevo.story.permission.StoryPermissions;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class SideQuestCommands {
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("nebenquest")
                .then(Commands.literal("status").executes(context -> status(context.getSource().getPlayerOrException())))
                .then(Commands.literal("hinweis")
                        .then(Commands.argument("quest", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Suggestions use the serialized quest names, which are what
                                    // SideQuestId.parse receives.
                                    for (SideQuestId quest : SideQuestId.values()) builder.suggest(quest.getSerializedName());
                                    return builder.buildFuture();
                                })
                                .executes(context -> hint(context.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(context, "quest")))))
                .then(Commands.literal("admin").requires(StoryPermissions::isAdmin)
                        .then(Commands.literal("kit").executes(context -> kit(context.getSource().getPlayerOrException())))
                        .then(Commands.literal("reset")
                                .then(Commands.argument("quest", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // "alle" is offered in addition to the quest names;
                                            // reset accepts it in any letter case.
                                            builder.suggest("alle");
                                            for (SideQuestId quest : SideQuestId.values()) builder.suggest(quest.getSerializedName());
                                            return builder.buildFuture();
                                        })
                                        .executes(context -> reset(context.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(context, "quest")))))));
    }

    /**
     * Prints one line per quest from the shared data, showing the stage against 4, the hints
     * against 3 (revealHint never goes above 3) and the failure count.
     */
    private static int status(ServerPlayer player) {
        SideQuestData data = SideQuestData.get(player.serverLevel());
        player.sendSystemMessage(Component.literal("Optionale Ermittlungen:").withStyle(ChatFormatting.GOLD));
        for (SideQuestId quest : SideQuestId.values()) {
            SideQuestData.Progress progress = data.progress(quest);
            player.sendSystemMessage(Component.translatable(quest.translation("title"))
                    .append(Component.literal(" · Stufe " + progress.stage() + "/4 · Hinweise "
                            + progress.hints() + "/3 · Fehlversuche " + progress.failures()).withStyle(ChatFormatting.GRAY)));
        }
        return 1;
    }

    private static int hint(ServerPlayer player, String value) {
        SideQuestId quest = SideQuestId.parse(value);
        // An unknown name is reported to the player and gives the command result 0.
        if (quest == null) {
            player.sendSystemMessage(Component.literal("Unbekannte Nebenquest: " + value));
            return 0;
        }
        SideQuestManager.requestHint(player, quest);
        return 1;
    }

    /**
     * Both branches change the shared data first and then clear rewards only for the players that
     * StoryPartyManager.members returns.
     */
    private static int reset(ServerPlayer player, String value) {
        SideQuestData data = SideQuestData.get(player.serverLevel());
        if (value.equalsIgnoreCase("alle")) {
            data.resetAll();
            // Rewards for every quest are cleared for every listed teammate.
            for (ServerPlayer teammate : StoryPartyManager.members(player)) {
                for (SideQuestId quest : SideQuestId.values()) SideQuestManager.clearReward(teammate, quest);
            }
            player.sendSystemMessage(Component.literal("Alle SideQuest-Fortschritte wurden zurückgesetzt."));
            return 1;
        }
        SideQuestId quest = SideQuestId.parse(value);
        // An unknown quest name returns 0 without sending any message.
        if (quest == null) return 0;
        data.reset(quest);
        for (ServerPlayer teammate : StoryPartyManager.members(player)) SideQuestManager.clearReward(teammate, quest);
        player.sendSystemMessage(Component.literal("SideQuest zurückgesetzt: " + quest.getSerializedName()));
        return 1;
    }

    private static int kit(ServerPlayer player) {
        List<ItemStack> items = List.of(
                StoryContent.SIDEQUEST_START_ITEM.get().getDefaultInstance(),
                StoryContent.SIDEQUEST_CLUE_ITEM.get().getDefaultInstance(),
                StoryContent.HARTMANN_KNIFE_SWITCH_ITEM.get().getDefaultInstance(),
                StoryContent.SIDEQUEST_DIAL_ITEM.get().getDefaultInstance(),
                StoryContent.HARTMANN_POWER_PANEL_ITEM.get().getDefaultInstance());
        int given = 0;
        // Each stack is copied before it is added. Only stacks that addItem accepts are counted,
        // so a full inventory lowers the command result, while the message below is sent in any
        // case.
        for (ItemStack item : items) if (player.addItem(item.copy())) given++;
        player.sendSystemMessage(Component.literal("SideQuest-Bausatz erhalten. Schleichen + Rechtsklick konfiguriert Geräte."));
        return given;
    }

    private SideQuestCommands() {
    }
}
