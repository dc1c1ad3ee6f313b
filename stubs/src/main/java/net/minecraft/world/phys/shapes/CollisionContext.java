// Stand-in for Minecraft's CollisionContext (host, not rebuilt): who asks for a shape.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    /** The context of a shape question asked for the entity (e.g. its outline ray or movement). */
    static CollisionContext of(net.minecraft.world.entity.Entity entity) {
        return new EntityCollisionContext(entity);
    }

    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
