/*
 * Defines a block whose properties are a full copy of those of Blocks.f_50078_ and which reports a
 * fixed enchanting power bonus; it has no state or behaviour beyond these two overrides.
 */
package com.dalvovik.storage.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bookshelf variant that copies the vanilla bookshelf's properties.
 */
public class CompressedBookshelfBlock extends Block {

    public CompressedBookshelfBlock() {
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.f_50078_));
    }

    /**
     * Enchanting power contributed by this block.
     */
    @Override
    public float getEnchantPowerBonus(BlockState state, LevelReader level, BlockPos pos) {
        // The bonus is the same constant for every state and position; all three arguments are
        // ignored.
        return 1.0F;
    }
}
