// Stand-in for Minecraft's player: an inventory, hands and the messages shown to it; it uses and
// attacks entities, NeoForge's events first.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private boolean shiftKeyDown;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    /** The host's record of what the player was shown, the newest last. */
    public final List<Component> shownMessages = new ArrayList<>();

    protected Player(Level level) {
        super(level, 0.6F, 1.8F);
    }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0); }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public boolean isSpectator() { return false; }

    /** The host's player is the world's operator (level 4) until the console's deop. */
    private int permissionLevel = 4;

    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    /** Host: op (4) or deop (0) the player. */
    public void setPermissionLevel(int level) { permissionLevel = level; }

    /** Opens a menu; only the server's player can. */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) { return java.util.OptionalInt.empty(); }

    /** The block the player looks at within the distance; the host's player looks straight down. */
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTick, boolean fluids) {
        net.minecraft.core.BlockPos feet = blockPosition();
        for (int i = 1; i <= distance; i++) {
            net.minecraft.core.BlockPos p = feet.offset(0, -i, 0);
            if (!level().getBlockState(p).isAir()) return new net.minecraft.world.phys.BlockHitResult(net.minecraft.world.phys.Vec3.atCenterOf(p), net.minecraft.core.Direction.UP, p, false);
        }
        return net.minecraft.world.phys.BlockHitResult.miss(position(), net.minecraft.core.Direction.UP, feet.offset(0, (int) -distance, 0));
    }

    /** Whether the block lies within the player's block reach (4.5) plus the slack, from the eyes. */
    public boolean canInteractWithBlock(net.minecraft.core.BlockPos pos, double slack) {
        double reach = 4.5 + slack;
        return new net.minecraft.world.phys.AABB(pos).distanceToSqr(getEyePosition()) < reach * reach;
    }

    /** Drops the stack at the player as an item entity. */
    public net.minecraft.world.entity.item.ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        net.minecraft.world.entity.item.ItemEntity e = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        level().addFreshEntity(e);
        return e;
    }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public boolean isSecondaryUseActive() { return shiftKeyDown; }

    private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    private int enchantmentSeed = random.nextInt();

    public PlayerEnderChestContainer getEnderChestInventory() { return enderChestInventory; }

    /** Creative players spend no items or levels. */
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }

    public int getEnchantmentSeed() { return enchantmentSeed; }

    /** Pays the levels of an enchantment and draws a new seed for the table's next offers. */
    public void onEnchantmentPerformed(ItemStack stack, int levels) {
        experienceLevel -= levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
        enchantmentSeed = random.nextInt();
    }

    /** Adds (or with a negative count, takes) whole levels, keeping at least 0. */
    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** Uses the entity with the hand (right click): NeoForge's interact event first, which may cancel it. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (isSpectator() || NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target)).isCanceled()) return InteractionResult.PASS;
        InteractionResult result = target.interact(this, hand);
        return result.consumesAction() ? result : InteractionResult.PASS;
    }

    /** Attacks the entity (left click): NeoForge's attack event first, which may cancel it; the host deals no damage. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        target.skipAttackInteraction(this);
    }

    /** Shown to the player: the host records it and writes it to the log. */
    public void displayClientMessage(Component message, boolean actionBar) {
        shownMessages.add(message);
        org.apache.logging.log4j.LogManager.getLogger().info("[{}] {}", actionBar ? "Action bar" : "Chat", message.getString());
    }
}
