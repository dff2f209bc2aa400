// Stand-in for Minecraft's data fixer type references that the mod names.
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

public class References {
    public static final DSL.TypeReference ITEM_STACK = () -> "item_stack";
    public static final DSL.TypeReference BLOCK_STATE = () -> "block_state";
}
