// Stand-in for Blaze3D's render state calls: no-ops, as the host draws nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {}

    public static void enableDepthTest() {}

    public static void disableDepthTest() {}
}
