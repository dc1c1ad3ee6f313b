// Stand-in for Minecraft's Player (host, not rebuilt): a named living entity.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public final net.minecraft.world.inventory.InventoryMenu inventoryMenu = new net.minecraft.world.inventory.InventoryMenu(inventory);
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu = inventoryMenu;
    private final Abilities abilities = new Abilities();
    private net.minecraft.world.entity.Pose forcedPose;

    protected Player(Level level, String name, java.util.UUID uuid) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public com.mojang.authlib.GameProfile getGameProfile() {
        return new com.mojang.authlib.GameProfile(uuid, name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Throws the stack out of the player: it lies in the level as an item entity at the player's chest. */
    public net.minecraft.world.entity.item.ItemEntity drop(net.minecraft.world.item.ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        net.minecraft.world.entity.item.ItemEntity entity = new net.minecraft.world.entity.item.ItemEntity(level, getX(), getEyeY() - 0.3D, getZ(), stack);
        level.entityList().add(entity);
        return entity;
    }

    /** A pose the player keeps whatever they do (null: none). */
    public void setForcedPose(net.minecraft.world.entity.Pose pose) {
        this.forcedPose = pose;
    }

    public net.minecraft.world.entity.Pose getForcedPose() {
        return forcedPose;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return false;
    }

    public net.minecraft.world.item.ItemStack getMainHandItem() {
        return getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    public net.minecraft.world.item.ItemStack getOffhandItem() {
        return getItemInHand(net.minecraft.world.InteractionHand.OFF_HAND);
    }

    /** Puts the stack into the inventory; true if all of it fit (the stack keeps what did not). */
    public boolean addItem(net.minecraft.world.item.ItemStack stack) {
        inventory.add(stack);
        return stack.isEmpty();
    }

    /** Opens a menu from the provider; only the server's player does (see ServerPlayer). */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        return java.util.OptionalInt.empty();
    }

    /** Closes the open menu; the player is back in their own inventory. */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public void sendSystemMessage(Component message) {
    }

    public boolean hasPermissions(int level) {
        return false;
    }

    public Component getDisplayName() {
        return getName();
    }

    /** A dead player's whole inventory falls where they died. */
    @Override
    protected void dropEquipment(java.util.List<net.minecraft.world.entity.item.ItemEntity> drops) {
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            net.minecraft.world.item.ItemStack stack = inventory.removeItemNoUpdate(slot);
            if (!stack.isEmpty()) {
                drops.add(new net.minecraft.world.entity.item.ItemEntity(level, getX(), getEyeY() - 0.3D, getZ(), stack));
            }
        }
    }

    public String getScoreboardName() {
        return name;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    /** A right click on the entity with this hand (the server does it when the client's interact packet comes). */
    public net.minecraft.world.InteractionResult interactOn(net.minecraft.world.entity.Entity entity, net.minecraft.world.InteractionHand hand) {
        if (isSpectator()) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        // NeoForge's hook: the EntityInteract event first; a cancelled one decides the result.
        net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
            new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, entity));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        return entity.interact(this, hand);
    }

    /** A hit on the entity (the server does it when the client's attack packet comes). */
    public void attack(net.minecraft.world.entity.Entity target) {
        target.hurt(level().damageSources().playerAttack(this), 1.0F);
    }

    /** A sound only this player hears; nothing is played aloud here. */
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    public net.minecraft.world.item.ItemStack getItemInHand(net.minecraft.world.InteractionHand hand) {
        return hand == net.minecraft.world.InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void setItemInHand(net.minecraft.world.InteractionHand hand, net.minecraft.world.item.ItemStack stack) {
        if (hand == net.minecraft.world.InteractionHand.MAIN_HAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }
}
