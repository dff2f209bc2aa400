package com.dalvovik.storage.mixin;

import com.dalvovik.storage.inventory.BlockFilterComponent;

import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_7225;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renames the legacy Item Filter key in block entity data before the
 * {@link BlockFilterComponent} is read from it.
 */
@Mixin(class_2586.class)
public abstract class BlockEntityMixin {
    /**
     * Injected at HEAD so the key is renamed before the original method reads the component from
     * nbt; a later point would read the old key.
     */
    @Inject(method = "loadWithComponents", at = @At("HEAD"))
    private void simple_storage_remastered$legacyBlockFilter(class_2487 nbt, class_7225.class_7874 provider, CallbackInfo ci) {
        BlockFilterComponent.migrateLegacyKey(nbt);
    }
}
