package com.dalvovik.storage.client;

import java.util.OptionalDouble;

import com.dalvovik.storage.StorageMod;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * The mod's own render types: lines drawn without the depth test, so the item locator's outlines
 * show through walls. A subclass only to reach the game's render state shards.
 */
public class CustomRenderTypes extends RenderType {
    private static final RenderType LINES_NO_DEPTH = RenderType.create(StorageMod.MODID + "_lines_no_depth",
            DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, 256, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_LINES_SHADER)
                    .setLineState(new LineStateShard(OptionalDouble.empty()))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .setDepthTestState(NO_DEPTH_TEST)
                    .createCompositeState(false));

    private CustomRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                              boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    public static RenderType linesNoDepth() {
        return LINES_NO_DEPTH;
    }
}
