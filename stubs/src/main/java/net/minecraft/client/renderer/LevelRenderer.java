// Stand-in for Minecraft's level renderer: the line box helper, which hands the box to the buffer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    public static void renderLineBox(PoseStack pose, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
        if (consumer instanceof MultiBufferSource.Lines lines) lines.boxes.add(box);
    }
}
