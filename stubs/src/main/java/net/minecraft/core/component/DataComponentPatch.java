// Stand-in for Minecraft's set of data component changes; the host's items and fluids carry none.
package net.minecraft.core.component;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch();
    /** The empty patch, as an empty map. */
    public static final com.mojang.serialization.Codec<DataComponentPatch> CODEC =
            com.mojang.serialization.MapCodec.unit(() -> EMPTY).codec();

    private DataComponentPatch() {}

    public boolean isEmpty() { return true; }
}
