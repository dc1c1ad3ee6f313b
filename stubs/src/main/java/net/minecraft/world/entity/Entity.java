// Stand-in for Minecraft's Entity (host, not rebuilt): a position in a level with an id, tags and persistent data.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;
    private final Set<String> tags = new HashSet<>();
    private final CompoundTag persistentData = new CompoundTag();
    public int tickCount;
    private static final java.util.concurrent.atomic.AtomicInteger ENTITY_COUNTER = new java.util.concurrent.atomic.AtomicInteger();
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean invulnerable;
    private Component customName;
    private boolean customNameVisible;
    private boolean shiftKeyDown;
    private RemovalReason removalReason;
    private boolean invisible;
    private boolean noGravity;
    private boolean silent;
    public float fallDistance;
    public boolean hurtMarked;
    protected final net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    /**
     * Returns the class's simple name and ignores any custom name, unlike Minecraft, which gives
     * the custom name when one is set and otherwise the type's name.
     */
    public Component getName() {
        return Component.literal(getClass().getSimpleName());
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public float getEyeHeight() {
        return type.getEyeHeight();
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Sets only the position, on either side and with no passengers, unlike Minecraft, which moves
     * the entity and its passengers only when it is in a server level.
     */
    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox;
        double dy = y - oy;
        double dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.getX(), other.getY(), other.getZ());
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    /** NeoForge's per-entity data that the host saves with the entity. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Takes the entity out of its level for the reason; NeoForge's EntityLeaveLevelEvent follows. */
    public void remove(RemovalReason reason) {
        if (removed) {
            return;
        }
        removed = true;
        removalReason = reason;
        if (level.entityList().remove(this)) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent(this, level));
        }
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public net.minecraft.server.MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    /**
     * Always gives the empty registry access, unlike Minecraft, which gives the level's
     * registries.
     */
    public net.minecraft.core.RegistryAccess registryAccess() {
        return net.minecraft.core.RegistryAccess.EMPTY;
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    public void teleportRelative(double dx, double dy, double dz) {
        teleportTo(x + dx, y + dy, z + dz);
    }

    /**
     * Moves the entity to the level and position; into another level it leaves its old entity list and joins the new
     * one. Relative parts of the movement add to the current values.
     */
    public boolean teleportTo(net.minecraft.server.level.ServerLevel target, double tx, double ty, double tz, Set<RelativeMovement> relative,
            float yaw, float pitch) {
        double nx = relative.contains(RelativeMovement.X) ? x + tx : tx;
        double ny = relative.contains(RelativeMovement.Y) ? y + ty : ty;
        double nz = relative.contains(RelativeMovement.Z) ? z + tz : tz;
        float nyRot = relative.contains(RelativeMovement.Y_ROT) ? yRot + yaw : yaw;
        float nxRot = relative.contains(RelativeMovement.X_ROT) ? xRot + pitch : pitch;
        if (target != level) {
            level.entityList().remove(this);
            level = target;
            target.entityList().add(this);
        }
        moveTo(nx, ny, nz, nyRot, nxRot);
        return true;
    }

    /** Sets position and rotation as they are (the pitch kept within -90..90). */
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot % 360.0F);
        setXRot(Math.max(-90.0F, Math.min(90.0F, xRot)) % 360.0F);
    }

    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /**
     * The first block the entity's view ray hits within the distance (its outline shape counts), or a miss at the ray's
     * end. Fluids are not hit.
     */
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTicks, boolean hitFluids) {
        Vec3 from = getEyePosition();
        Vec3 direction = getLookAngle();
        Vec3 to = from.add(direction.scale(distance));
        BlockPos previous = null;
        for (double travelled = 0.0D; travelled <= distance + 0.05D; travelled += 0.05D) {
            BlockPos pos = BlockPos.containing(from.add(direction.scale(Math.min(travelled, distance))));
            if (pos.equals(previous)) {
                continue;
            }
            previous = pos;
            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            double best = Double.MAX_VALUE;
            net.minecraft.core.Direction face = null;
            for (AABB box : state.getShape(level, pos, net.minecraft.world.phys.shapes.CollisionContext.of(this)).toAabbs()) {
                double[] hit = clipBox(box.move(pos), from, direction);
                if (hit != null && hit[0] <= distance && hit[0] < best) {
                    best = hit[0];
                    face = faceOf((int) hit[1], direction);
                }
            }
            if (face != null) {
                return new net.minecraft.world.phys.BlockHitResult(from.add(direction.scale(best)), face, pos, false);
            }
        }
        net.minecraft.core.Direction missFace = faceOf(Math.abs(direction.x) >= Math.abs(direction.y) && Math.abs(direction.x) >= Math.abs(direction.z) ? 0
            : Math.abs(direction.y) >= Math.abs(direction.z) ? 1 : 2, direction);
        return net.minecraft.world.phys.BlockHitResult.miss(to, missFace, BlockPos.containing(to));
    }

    /** Where along the ray (from + t * direction) it enters the box, and on which axis (0 x, 1 y, 2 z); null if it misses. */
    private static double[] clipBox(AABB box, Vec3 from, Vec3 direction) {
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double[] origin = {from.x, from.y, from.z};
        double[] step = {direction.x, direction.y, direction.z};
        double enter = 0.0D;
        double exit = Double.MAX_VALUE;
        int axis = 0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(step[i]) < 1.0E-9D) {
                if (origin[i] < min[i] || origin[i] > max[i]) {
                    return null;
                }
                continue;
            }
            double t1 = (min[i] - origin[i]) / step[i];
            double t2 = (max[i] - origin[i]) / step[i];
            double near = Math.min(t1, t2);
            double far = Math.max(t1, t2);
            if (near > enter) {
                enter = near;
                axis = i;
            }
            exit = Math.min(exit, far);
            if (enter > exit) {
                return null;
            }
        }
        return new double[] {enter, axis};
    }

    /** The face of a box a ray going along direction enters through on the axis. */
    private static net.minecraft.core.Direction faceOf(int axis, Vec3 direction) {
        return switch (axis) {
            case 0 -> direction.x > 0 ? net.minecraft.core.Direction.WEST : net.minecraft.core.Direction.EAST;
            case 1 -> direction.y > 0 ? net.minecraft.core.Direction.DOWN : net.minecraft.core.Direction.UP;
            default -> direction.z > 0 ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.SOUTH;
        };
    }

    public int getBlockX() {
        return blockPosition().getX();
    }

    public int getBlockZ() {
        return blockPosition().getZ();
    }

    public net.minecraft.core.Direction getDirection() {
        return net.minecraft.core.Direction.fromYRot(getYRot());
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.scalable(type.getWidth(), type.getHeight());
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Why an entity left its level. */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }
    }

    public net.minecraft.util.RandomSource getRandom() {
        return random;
    }

    /** The entity's network id, unique in the process. */
    public int getId() {
        return id;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** The base entity takes no damage; living entities override it. */
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return false;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    /** A player's right click on this entity; the base entity does nothing with it. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Tells the level's game event listeners (sculk sensors and the like); the stand-in's levels have none. */
    public void gameEvent(net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event) {
    }

    /** The unit vector the entity looks along, from its pitch and yaw. */
    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    /**
     * Only counts ticks, unlike Minecraft, whose base tick also handles fire, portals, fluids and
     * falling.
     */
    public void tick() {
        tickCount++;
    }
}
