// Stand-in for Minecraft's living entity.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    /** Equipping plays the item's sound in the game; the host plays none. */
    public void onEquipItem(net.minecraft.world.entity.EquipmentSlot slot, net.minecraft.world.item.ItemStack oldItem, net.minecraft.world.item.ItemStack newItem) {}
}
