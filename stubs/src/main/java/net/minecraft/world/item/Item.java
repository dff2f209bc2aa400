// Stand-in for Minecraft's item type.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final DataComponentMap components;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        Map<DataComponentType<?>, Object> map = properties.components;
        this.components = map.isEmpty() ? DataComponentMap.EMPTY : new DataComponentMap() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T get(DataComponentType<? extends T> type) { return (T) map.get(type); }

            @Override
            public Set<DataComponentType<?>> keySet() { return map.keySet(); }
        };
    }

    /** The item's default components, under every stack's own. */
    public DataComponentMap components() { return components; }

    /** How well the item takes enchantments at the table; 0: not at all. */
    public int getEnchantmentValue() { return 0; }

    /** One damageable item enchants. */
    public boolean isEnchantable(ItemStack stack) { return stack.getMaxStackSize() == 1 && stack.has(DataComponents.MAX_DAMAGE); }

    /** Whether the repair stack mends the stack in an anvil. */
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return false; }

    @Override
    public Item asItem() { return this; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    /** Called on a stack read from saved data. */
    public void verifyComponentsAfterLoad(ItemStack stack) {}

    public boolean canFitInsideContainerItems() { return true; }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    @Override
    public String toString() { return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(this).toString(); }

    public static class Properties {
        int maxStackSize = 64;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        /** A damageable item: one a stack, worn out after the given uses. */
        public Properties durability(int maxDamage) {
            components.put(DataComponents.MAX_DAMAGE, maxDamage);
            components.put(DataComponents.DAMAGE, 0);
            return stacksTo(1);
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }

    /** What a tooltip is built in (the host's has no registries to offer). */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};

        static TooltipContext of(net.minecraft.world.level.Level level) { return EMPTY; }
    }
}
