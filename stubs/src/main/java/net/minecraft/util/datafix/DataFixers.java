// Stand-in for Minecraft's data fixers: upgrades data saved by an older game version. The host
// knows the one fix the mod's old data needs, item stacks from before 1.20.5 into components.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;

import net.minecraft.util.datafix.fixes.ItemStackComponentizationFix;
import net.minecraft.util.datafix.fixes.References;

public class DataFixers {
    private static final DataFixer DATA_FIXER = new DataFixer() {
        @Override
        public <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion) {
            boolean componentize = type == References.ITEM_STACK && version < ItemStackComponentizationFix.VERSION
                    && newVersion >= ItemStackComponentizationFix.VERSION;
            return componentize ? ItemStackComponentizationFix.fix(input) : input;
        }
    };

    public static DataFixer getDataFixer() { return DATA_FIXER; }
}
