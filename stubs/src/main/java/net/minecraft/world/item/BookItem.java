// Stand-in for Minecraft's book: enchantable one at a time, into an enchanted book.
package net.minecraft.world.item;

public class BookItem extends Item {
    public BookItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean isEnchantable(ItemStack stack) { return stack.getCount() == 1; }

    @Override
    public int getEnchantmentValue() { return 1; }
}
