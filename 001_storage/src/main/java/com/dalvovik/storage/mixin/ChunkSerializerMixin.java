/*
 * Forwards chunk loading and saving to LegacyBlockFilters. After a chunk is read, it receives the
 * dimension key, the built chunk and the raw NBT. After a chunk is written, it receives the chunk
 * and the NBT produced for it. Both hooks run at RETURN, so the chunk and the output tag already
 * exist when they are handed over.
 */
package com.dalvovik.storage.mixin;

import com.dalvovik.storage.migration.LegacyBlockFilters;

import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_2791;
import net.minecraft.class_2839;
import net.minecraft.class_2852;
import net.minecraft.class_3218;
import net.minecraft.class_4153;
import net.minecraft.class_9240;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands the raw chunk NBT to {@link LegacyBlockFilters} when a chunk is read,
 * and lets it add its data when a chunk is written.
 */
@Mixin(class_2852.class)
public abstract class ChunkSerializerMixin {

    @Inject(method = "read", at = @At("RETURN"))
    private static void simple_storage_remastered$readUsedFilters(class_3218 level, class_4153 poiManager, class_9240 regionStorageInfo, class_1923 chunkPos, class_2487 nbt, CallbackInfoReturnable<class_2839> cir) {
        LegacyBlockFilters.onChunkRead(level.method_27983(), cir.getReturnValue(), nbt);
    }

    @Inject(method = "write", at = @At("RETURN"))
    private static void simple_storage_remastered$writeUsedFilters(class_3218 level, class_2791 chunk, CallbackInfoReturnable<class_2487> cir) {
        // The output tag is passed before it is returned, so anything added to it here becomes
        // part of the written data.
        LegacyBlockFilters.onChunkWrite(chunk, cir.getReturnValue());
    }
}
