/*
 * Wall-mounted relief panels form a four-piece puzzle. Each panel has a fixed field number, holds
 * at most one fragment item, and stores that fragment and its rotation in its block state. Using a
 * fragment inserts it at rotation 1, and sneaking with an empty hand takes it back out. A plain
 * use on a group whose four fields are all filled sends ChurchReliefOpenPayload and checks the
 * arrangement. Groups are found by scanning a 7×7×7 cube and keyed by field; checkSolved grants
 * progress marks and, for floor panels, may start opening the vault seal.
 */
package de.welmevo.story.block;

import de.welmevo.story.dialog.ChurchServiceProgress;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.item.ChurchReliefFragmentItem;
import de.welmevo.story.network.ChurchReliefOpenPayload;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

public class ChurchReliefPanelBlock extends Block {

    /**
     * Set on placement so the panel faces the player who placed it; getShape uses it to put the
     * thin slab on the back side.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * True while a fragment sits in the panel; insertion and sneak-removal change it together with
     * PLACED_FRAGMENT and ROTATION.
     */
    public static final BooleanProperty INSERTED = BooleanProperty.create("inserted");
    /**
     * Wall panels and the first floor layout need rotation 0, and the second floor layout needs 2.
     * Insertion always starts at 1.
     */
    public static final IntegerProperty ROTATION = IntegerProperty.create("rotation", 0, 3);
    /**
     * The fragment actually placed here. {@code 0} = none inserted, in which case
     * the panel's own field is used.
     */
    public static final IntegerProperty PLACED_FRAGMENT = IntegerProperty.create("placed_fragment", 0, 4);

    /**
     * Fixed number of this panel's slot, set at construction. find keys panels by this number,
     * never by the inserted fragment.
     */
    private final int field;

    /**
     * Default state faces north and holds no fragment; getStateForPlacement overrides only FACING.
     */
    public ChurchReliefPanelBlock(final int field, final BlockBehaviour.Properties properties) {
        super(properties);
        this.field = field;
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(INSERTED, false)
            .setValue(ROTATION, 0)
            .setValue(PLACED_FRAGMENT, 0));
    }

    public int field() {
        return field;
    }

    /** The fragment that governs this block once a piece has been inserted. */
    public int placedFragment(final BlockState state) {
        final int placed = state.getValue(PLACED_FRAGMENT);

        return placed == 0 ? field : placed;
    }

    /**
     * A panel counts as solved when it is filled, at rotation 0 and holding the required fragment.
     * Wall panels require the fragment equal to their field. Floor panels swap fields 3 and 4, so
     * floor field 3 needs fragment 4, which matches the first floor layout.
     */
    public boolean isSolved(final BlockState state) {
        final int requiredFragment;

        if (this instanceof FloorChurchReliefPanelBlock) {
            requiredFragment = switch (field) {
                case 3 -> 4;
                case 4 -> 3;
                default -> field;
            };
        } else {
            requiredFragment = field;
        }

        return state.getValue(INSERTED) && placedFragment(state) == requiredFragment && state.getValue(ROTATION) == 0;
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // Taking the opposite of the player's horizontal facing turns the panel's front back
        // toward the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        // Each case is a full 16×16 face, two pixels deep, against the block edge opposite FACING;
        // e.g. SOUTH gives z from 0 to 2. NORTH falls to the default, with z from 14 to 16.
        return switch (state.getValue(FACING)) {
            case SOUTH -> Block.box(0, 0, 0, 16, 16, 2);
            case EAST -> Block.box(0, 0, 0, 2, 16, 16);
            case WEST -> Block.box(14, 0, 0, 16, 16, 16);
            default -> Block.box(0, 0, 14, 16, 16, 16);
        };
    }

    @Override
    protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level,
                                              final BlockPos pos, final Player player, final InteractionHand hand,
                                              final BlockHitResult hit) {
        // Any other item falls through to the empty-hand handling in useWithoutItem.
        if (!(stack.getItem() instanceof ChurchReliefFragmentItem fragment)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // Floor panels refuse fragments until church service progress is complete; CONSUME still
        // stops the item's own use.
        if (this instanceof FloorChurchReliefPanelBlock && !ChurchServiceProgress.isComplete(player)) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.welmevo_story.relief_mechanism_dormant"), true);
            }

            return ItemInteractionResult.CONSUME;
        }

        // A filled panel must be emptied with a sneak-use first; a second fragment is never
        // swapped in.
        if (state.getValue(INSERTED)) {
            return ItemInteractionResult.CONSUME;
        }

        // Only the server changes state; the client just reports success through sidedSuccess.
        if (!level.isClientSide) {
            level.setBlock(
                pos,
                state.setValue(INSERTED, true)
                    .setValue(PLACED_FRAGMENT, fragment.fragment())
                    .setValue(ROTATION, 1),
                Block.UPDATE_ALL
            );

            // Creative players keep their fragment.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }

            // The new state is already written, so wouldComplete sees this panel as filled. When
            // this insertion fills the last of the four fields, the payload is sent at once
            // instead of after another click.
            if (player instanceof final ServerPlayer serverPlayer && wouldComplete(level, pos)) {
                PacketDistributor.sendToPlayer(serverPlayer, new ChurchReliefOpenPayload(pos));
            }
        }

        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        // An empty panel only shows a status message.
        if (!state.getValue(INSERTED)) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.welmevo_story.relief_empty"), true);
            }

            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // The state is reset first. Then the item whose registry id is built from the placed
        // fragment goes to the inventory, or drops at the panel if it does not fit; e.g. fragment
        // 3 becomes welmevo_story:church_relief_fragment_3.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                final int fragment = placedFragment(state);
                final ItemStack returned = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("welmevo_story", "church_relief_fragment_" + fragment)));

                level.setBlock(
                    pos,
                    state.setValue(INSERTED, false)
                        .setValue(PLACED_FRAGMENT, 0)
                        .setValue(ROTATION, 0),
                    Block.UPDATE_ALL
                );

                if (!player.getInventory().add(returned)) {
                    popResource(level, pos, returned);
                }
            }

            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Only a group with all four fields filled sends the payload and evaluates the solution;
        // otherwise the player is told it is incomplete.
        if (isComplete(level, pos)) {
            if (!level.isClientSide && player instanceof final ServerPlayer serverPlayer) {
                PacketDistributor.sendToPlayer(serverPlayer, new ChurchReliefOpenPayload(pos));
                checkSolved(level, pos, player);
            }
        } else if (!level.isClientSide) {
            player.displayClientMessage(Component.translatable("message.welmevo_story.relief_incomplete"), true);
        }

        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Scans the 343 positions around anchor and maps each panel's field to its position. When two
     * panels share a field, the first one in scan order wins. immutable copies the position
     * because betweenClosed reuses one mutable position. An empty map means no panel is nearby.
     */
    public static Map<Integer, BlockPos> find(final Level level, final BlockPos anchor) {
        final Map<Integer, BlockPos> result = new HashMap<>();

        for (final BlockPos pos : BlockPos.betweenClosed(anchor.offset(-3, -3, -3), anchor.offset(3, 3, 3))) {
            if (level.getBlockState(pos).getBlock() instanceof final ChurchReliefPanelBlock panel) {
                result.putIfAbsent(panel.field, pos.immutable());
            }
        }

        return result;
    }

    /**
     * True only when four distinct fields were found and every one holds a fragment.
     */
    public static boolean isComplete(final Level level, final BlockPos anchor) {
        final Map<Integer, BlockPos> fields = find(level, anchor);

        return fields.size() == 4 && fields.values().stream().allMatch(p -> level.getBlockState(p).getValue(INSERTED));
    }

    /**
     * Works like isComplete but treats the position just filled as inserted, whatever its state
     * reads.
     */
    private static boolean wouldComplete(final Level level, final BlockPos insertedAt) {
        final Map<Integer, BlockPos> fields = find(level, insertedAt);

        return fields.size() == 4 && fields.values().stream().allMatch(p -> p.equals(insertedAt) || level.getBlockState(p).getValue(INSERTED));
    }

    /**
     * On the server, when solved, marks both relief and window progress and shows the solved
     * message in chat rather than the action bar. The result is returned on either side.
     */
    public static boolean checkSolved(final Level level, final BlockPos anchor, final Player player) {
        final Map<Integer, BlockPos> fields = find(level, anchor);
        final boolean solved = isSolvedArrangement(level, fields);

        if (solved && !level.isClientSide) {
            StageThreeProgress.mark(player, "CHURCH_RELIEF_SOLVED");
            StageThreeProgress.mark(player, "CHURCH_WINDOW_SOLVED");
            player.displayClientMessage(Component.translatable("message.welmevo_story.relief_solved"), false);

            // The seal is opened only for groups containing a floor panel, and only while the seal
            // data does not report it open.
            if (fields.values().stream().anyMatch(pos -> level.getBlockState(pos).getBlock() instanceof FloorChurchReliefPanelBlock)
                && !VaultSealData.get((ServerLevel) level).open((ServerLevel) level)) {

                VaultSealBlock.beginOpening(level, anchor);
            }
        }

        return solved;
    }

    /**
     * Requires exactly four fields. Unless every panel is a floor panel, each panel must pass its
     * own isSolved; an all-floor group must match one of two whole layouts instead.
     */
    public static boolean isSolvedArrangement(final Level level, final Map<Integer, BlockPos> fields) {
        if (fields.size() != 4) {
            return false;
        }

        final boolean floor = fields.values().stream().allMatch(pos -> level.getBlockState(pos).getBlock() instanceof FloorChurchReliefPanelBlock);

        if (!floor) {
            return fields.values().stream().allMatch(pos -> {
                final BlockState state = level.getBlockState(pos);

                return state.getBlock() instanceof final ChurchReliefPanelBlock panel && panel.isSolved(state);
            });
        }

        // Arrays are indexed by field, with index 0 unused. Either fields 1 to 4 hold fragments 1,
        // 2, 4, 3, all at rotation 0, or they hold 4, 3, 1, 2, all at rotation 2.
        return matchesFloor(level, fields, new int[]{0, 1, 2, 4, 3}, 0)
            || matchesFloor(level, fields, new int[]{0, 4, 3, 1, 2}, 2);
    }

    /**
     * Expects keys 1 to 4 and fails on the first field that is not a filled floor panel with the
     * listed fragment and rotation. For example, field 1 holding fragment 4 at rotation 2 passes
     * the second layout but fails the first.
     */
    private static boolean matchesFloor(final Level level, final Map<Integer, BlockPos> fields,
                                        final int[] fragmentByField, final int rotation) {
        for (int field = 1; field <= 4; field++) {
            final BlockState state = level.getBlockState(fields.get(field));

            if (!(state.getBlock() instanceof final FloorChurchReliefPanelBlock panel)
                || !state.getValue(INSERTED)
                || panel.placedFragment(state) != fragmentByField[field]
                || state.getValue(ROTATION) != rotation) {

                return false;
            }
        }

        return true;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // Every property used by setValue must be registered here, or setValue throws.
        builder.add(FACING, INSERTED, ROTATION, PLACED_FRAGMENT);
    }
}
