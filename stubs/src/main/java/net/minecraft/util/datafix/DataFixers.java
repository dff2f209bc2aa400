// Stand-in for Minecraft's data fixers: the host has no older data versions to upgrade, so its
// fixer returns the data unchanged.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;

public class DataFixers {
    private static final DataFixer DATA_FIXER = new DataFixer() {
        @Override
        public <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion) { return input; }
    };

    public static DataFixer getDataFixer() { return DATA_FIXER; }
}
