/*
 * A thin portal block that players can walk through. When a server player stands inside it, the
 * block asks the access database whether that player may travel and, if so, sends a DepartPayload.
 * A pending-lookup set and a five-second per-player cooldown allow at most one query in flight per
 * player. The asynchronous answer is handled back on the server thread. On the client the block
 * only spawns particles and ambient sound.
 */
package de.welmevo.ferryman.block;

import de.welmevo.ferryman.access.FerrymanAccessDatabase;
import de.welmevo.ferryman.network.DepartPayload;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

public final class BlackstoneTravelPortalBlock extends Block {
	public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;
	/**
	 * Each shape is a slab half a pixel thick (7.75 to 8.25 of 16) at the block's centre, spanning
	 * the full block along the other two axes.
	 */
	private static final VoxelShape PORTAL_X_SHAPE = Block.box(0, 0, 7.75, 16, 16, 8.25);
	private static final VoxelShape PORTAL_Z_SHAPE = Block.box(7.75, 0, 0, 8.25, 16, 16);
	/**
	 * CHECKING holds players with an unanswered lookup. NEXT_ATTEMPT maps each player to the
	 * earliest wall-clock millisecond at which a new lookup may start.
	 */
	private static final Set<UUID> CHECKING = ConcurrentHashMap.newKeySet();
	private static final Map<UUID, Long> NEXT_ATTEMPT = new ConcurrentHashMap<>();

	public BlackstoneTravelPortalBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.X));
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// A player facing east or west places an X-axis portal, and one facing north or south
		// places a Z-axis portal.
		Direction.Axis normal = context.getHorizontalDirection().getAxis();
		return defaultBlockState().setValue(AXIS, normal);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(AXIS);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// The names cross over: an X-axis portal gets PORTAL_Z_SHAPE, the slab that is thin in x
		// and spans z. That matches the restorer's plane at fixed x.
		return state.getValue(AXIS) == Direction.Axis.X ? PORTAL_Z_SHAPE : PORTAL_X_SHAPE;
	}

	@Override
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// With no collision, players can walk into the block so that entityInside fires.
		return Shapes.empty();
	}

	@Override
	public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
		// Each call spawns two to four slowly rising particles at random points in the block, and
		// roughly one in eight of them also adds a small flame.
		int particles = 2 + random.nextInt(3);
		for (int i = 0; i < particles; i++) {
			double x = pos.getX() + random.nextDouble();
			double y = pos.getY() + random.nextDouble();
			double z = pos.getZ() + random.nextDouble();
			double driftX = (random.nextDouble() - 0.5) * 0.025;
			double driftY = 0.006 + random.nextDouble() * 0.018;
			double driftZ = (random.nextDouble() - 0.5) * 0.025;
			level.addParticle(random.nextBoolean() ? ParticleTypes.REVERSE_PORTAL : ParticleTypes.CRIMSON_SPORE,
					x, y, z, driftX, driftY, driftZ);
			if (random.nextInt(8) == 0) {
				level.addParticle(ParticleTypes.SMALL_FLAME, x, y, z,
						driftX * 0.4, driftY, driftZ * 0.4);
			}
		}
		if (random.nextInt(110) == 0) {
			level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
					SoundEvents.PORTAL_AMBIENT, SoundSource.BLOCKS, 0.18F, 0.55F + random.nextFloat() * 0.12F, false);
		}
	}

	@Override
	protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
		if (level.isClientSide || !(entity instanceof ServerPlayer player)) {
			return;
		}
		// If a player enters at time t, the next attempt is allowed at t+5000, so standing in the
		// portal every tick triggers only one query.
		if (System.currentTimeMillis() < NEXT_ATTEMPT.getOrDefault(player.getUUID(), 0L)
				|| !CHECKING.add(player.getUUID())) {
			return;
		}
		NEXT_ATTEMPT.put(player.getUUID(), System.currentTimeMillis() + 5_000L);
		FerrymanAccessDatabase.get().isOpen(player.getUUID()).whenComplete((open, error) ->
				player.getServer().execute(() -> {
					CHECKING.remove(player.getUUID());
					if (error == null && Boolean.TRUE.equals(open) && !player.isRemoved()) {
						PacketDistributor.sendToPlayer(player, new DepartPayload());
					}
				}));
	}
}
