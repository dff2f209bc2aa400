package com.dalvovik.storage.client;

import java.util.OptionalDouble;

import com.dalvovik.storage.StorageMod;
import net.minecraft.class_290;
import net.minecraft.class_293;

import net.minecraft.class_1921;

/**
 * The mod's own render types: lines drawn without the depth test, so the item locator's outlines
 * show through walls. A subclass only to reach the game's render state shards.
 */
public class CustomRenderTypes extends class_1921 {
    private static final class_1921 LINES_NO_DEPTH = class_1921.method_24049(StorageMod.MODID + "_lines_no_depth",
            class_290.field_29337, class_293.class_5596.field_29344, 256, false, false,
            class_1921.class_4688.method_23598()
                    .method_34578(field_29434)
                    .method_23609(new class_4677(OptionalDouble.empty()))
                    .method_23615(field_21370)
                    .method_23616(field_21350)
                    .method_23603(field_21345)
                    .method_23604(field_21346)
                    .method_23617(false));

    private CustomRenderTypes(String name, class_293 format, class_293.class_5596 mode, int bufferSize,
                              boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    public static class_1921 linesNoDepth() {
        return LINES_NO_DEPTH;
    }
}
