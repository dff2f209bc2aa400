// Stand-in for Minecraft's buffers by render type: each hands out a consumer that draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType type) { return VertexConsumer.NONE; }

        public void endBatch(RenderType type) {}

        public void endBatch() {}
    }
}
