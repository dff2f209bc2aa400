// Stand-in for Minecraft's chest block: a container block of 27 slots (the host joins no double
// chests).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.ChestBlockEntity;

public class ChestBlock extends ContainerBlock {
    public ChestBlock(Properties properties) {
        super(properties, ChestBlockEntity::new);
    }
}
