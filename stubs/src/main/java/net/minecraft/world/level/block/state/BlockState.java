// Stand-in for Minecraft's block state. The mod's blocks have no state properties yet, so each
// block has the one state.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block block) {
        super(block);
    }

    @Override
    protected BlockState asState() { return this; }

    @Override
    public String toString() { return "Block{" + net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(getBlock()) + "}"; }
}
