/*
 * A marker block that turns the placement of an item stack tagged by linkedStack into a target
 * door for a source door. On placement by a server player, the marker stores its position and the
 * player's facing as a door anchor under the source id plus "_ziel", and links the source to it
 * with 40 lock ticks and no scene. It then removes itself. A stack without a known source id is
 * removed with a message instead.
 */
package de.welmevo.story.regie;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class RegieTargetMarkerBlock extends Block {
    private static final String SOURCE_KEY = "WelmevoRegieSource";

    public RegieTargetMarkerBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Modifies and returns the same stack, setting the source id as custom data and a visible
     * name.
     */
    public static ItemStack linkedStack(ItemStack stack, String sourceId) {
        CompoundTag tag = new CompoundTag();
        tag.putString(SOURCE_KEY, sourceId);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Ziel der Regietür · " + sourceId));
        return stack;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // On the client side or with a non-player placer nothing happens, and the marker stays.
        if (level.isClientSide || !(placer instanceof ServerPlayer player)) return;
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        String sourceId = tag.getString(SOURCE_KEY);
        RegieData data = RegieData.get(player.serverLevel());
        // A missing key reads as an empty string, so untagged stacks fail here together with ids
        // that name no stored door.
        if (sourceId.isBlank() || !data.doors().containsKey(sourceId)) {
            player.sendSystemMessage(Component.literal("Dieser Zielblock gehört zu keiner gesetzten Regietür."));
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            return;
        }
        // The player's horizontal facing becomes the exit direction at the target.
        Direction facing = player.getDirection();
        // The fixed suffix gives each source exactly one target id.
        String targetId = sourceId + "_ziel";
        data.putDoor(targetId, new RegieData.DoorAnchor(level.dimension().location().toString(), pos.immutable(), facing.getName()));
        // Null scene zone and variant mean no scene is applied on traversal.
        data.putLink(sourceId, new RegieData.DoorLink(targetId, null, null, 40));
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // In creative mode the stack is reduced here as well.
        if (player.getAbilities().instabuild) stack.shrink(1);
        player.sendSystemMessage(Component.literal("Regietür verbunden. Der Austritt zeigt nach " + directionName(facing) + "."));
    }

    /**
     * Other directions fall back to their lowercase name.
     */
    private static String directionName(Direction direction) {
        return switch (direction) {
            case NORTH -> "Norden";
            case SOUTH -> "Süden";
            case WEST -> "Westen";
            case EAST -> "Osten";
            default -> direction.getName();
        };
    }
}
