/*
 * Makes the enchanting table's bookshelf check also accept a compressed bookshelf, as long as the
 * block halfway between it and the table carries the tag named below. It only steps in after the
 * original check has returned false.
 */
package com.dalvovik.storage.mixin;

import com.dalvovik.storage.Content;

import net.minecraft.class_1937;
import net.minecraft.class_2331;
import net.minecraft.class_2338;
import net.minecraft.class_3481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the compressed bookshelf as a valid bookshelf for the EnchantingTableBlock.
 */
@Mixin(class_2331.class)
public class EnchantmentTableBlockMixin {
    @Inject(method = "isValidBookShelf", at = @At("RETURN"), cancellable = true)
    private static void simple_storage_remastered$compressedBookshelf(class_1937 level, class_2338 table_pos, class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        // The x and z offsets are halved with integer division while y is kept, so offset (2, 1,
        // -2) tests the block at table plus (1, 1, -1).
        if (!cir.getReturnValueZ() &&
                level.method_8320(table_pos.method_10081(pos)).method_27852(Content.compressedBookshelf.get()) &&
                level.method_8320(table_pos.method_10069(pos.method_10263() / 2, pos.method_10264(), pos.method_10260() / 2)).method_26164(class_3481.field_44473)
        ) {
            cir.setReturnValue(true);
        }
    }
}
