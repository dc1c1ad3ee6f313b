// Stand-in for Minecraft's GameRuleCommand (host, not rebuilt): /gamerule <rule> [value] reads or sets a game rule
// (operators, level 2).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

/**
 * Only boolean rules get subcommands here; Minecraft's /gamerule also covers integer rules.
 */
public final class GameRuleCommand {
    private GameRuleCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("gamerule").requires(source -> source.hasPermission(2));
        for (GameRules.Key<GameRules.BooleanValue> key : GameRules.keys()) {
            root.then(Commands.literal(key.getId())
                .executes(context -> {
                    GameRules.BooleanValue rule = context.getSource().getServer().getGameRules().getRule(key);
                    context.getSource().sendSuccess(() -> Component.translatable("commands.gamerule.query", key.getId(), rule.toString()), false);
                    return rule.get() ? 1 : 0;
                })
                .then(Commands.argument("value", BoolArgumentType.bool()).executes(context -> {
                    GameRules.BooleanValue rule = context.getSource().getServer().getGameRules().getRule(key);
                    rule.set(BoolArgumentType.getBool(context, "value"), context.getSource().getServer());
                    context.getSource().sendSuccess(() -> Component.translatable("commands.gamerule.set", key.getId(), rule.toString()), true);
                    return rule.get() ? 1 : 0;
                })));
        }
        dispatcher.register(root);
    }
}
