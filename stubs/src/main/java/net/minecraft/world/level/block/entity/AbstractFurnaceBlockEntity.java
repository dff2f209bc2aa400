// Stand-in for Minecraft's furnace block entity base: only the fuel table (burn ticks by item), with
// a few vanilla fuels; the host has no furnaces.
package net.minecraft.world.level.block.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    private static volatile Map<Item, Integer> fuelCache;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 3);
    }

    /** The same map on every call. */
    public static Map<Item, Integer> getFuel() {
        Map<Item, Integer> fuel = fuelCache;
        if (fuel == null) {
            fuel = new LinkedHashMap<>();
            fuel.put(Items.LAVA_BUCKET, 20000);
            fuel.put(Items.COAL, 1600);
            fuel.put(Items.CHEST, 300);
            fuel.put(Items.BARREL, 300);
            fuel.put(Items.STICK, 100);
            fuelCache = fuel = java.util.Collections.unmodifiableMap(fuel);
        }
        return fuel;
    }

    public static boolean isFuel(ItemStack stack) { return getFuel().containsKey(stack.getItem()); }
}
