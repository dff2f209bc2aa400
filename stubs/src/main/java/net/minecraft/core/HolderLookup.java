// Stand-in for Minecraft's registry lookup, handed to NBT save and load.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        /** The ops that encode registry values in context (the host's need no more than the ops). */
        default <T> com.mojang.serialization.DynamicOps<T> createSerializationContext(com.mojang.serialization.DynamicOps<T> ops) {
            return ops;
        }
    }
}
