// Stand-in for Minecraft's enchanting table block: where its bookshelves may stand and which count.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;

public class EnchantmentTableBlock extends Block {
    /** The ring two blocks out, on the table's level and one above. */
    public static final List<BlockPos> BOOKSHELF_OFFSETS = BlockPos.betweenClosedStream(-2, 0, -2, 2, 1, 2)
            .filter(p -> Math.abs(p.getX()) == 2 || Math.abs(p.getZ()) == 2).toList();

    public EnchantmentTableBlock(Properties properties) {
        super(properties);
    }

    /** A power provider at the offset, with a transmitter (air) halfway between it and the table. */
    public static boolean isValidBookShelf(Level level, BlockPos tablePos, BlockPos offset) {
        return level.getBlockState(tablePos.offset(offset)).is(BlockTags.ENCHANTMENT_POWER_PROVIDER)
                && level.getBlockState(tablePos.offset(offset.getX() / 2, offset.getY(), offset.getZ() / 2)).is(BlockTags.ENCHANTMENT_POWER_TRANSMITTER);
    }
}
