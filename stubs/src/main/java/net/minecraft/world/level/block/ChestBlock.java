// Stand-in for Minecraft's chest block: a container block of 27 slots (the host joins no double
// chests, so its chest states have no TYPE).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ChestBlock extends ContainerBlock {
    public static final EnumProperty<ChestType> TYPE = EnumProperty.create("type", ChestType.class);

    public ChestBlock(Properties properties) {
        super(properties, ChestBlockEntity::new);
    }

    /** Toward the other half of a double chest; the host has none. */
    public static Direction getConnectedDirection(BlockState state) {
        throw new IllegalStateException("The host joins no double chests");
    }
}
