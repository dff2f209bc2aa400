// Stand-in for Minecraft's sword: a tiered, damageable weapon.
package net.minecraft.world.item;

public class SwordItem extends Item {
    private final Tiers tier;

    /**
     * Sets durability only, while vanilla swords also carry attack damage.
     */
    public SwordItem(Tiers tier, Properties properties) {
        super(properties.durability(tier.getUses()));
        this.tier = tier;
    }

    @Override
    public int getEnchantmentValue() { return tier.getEnchantmentValue(); }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return tier.isRepairItem(repair); }
}
