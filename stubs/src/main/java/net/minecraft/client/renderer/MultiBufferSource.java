// Stand-in for Minecraft's buffers by render type. The host keeps the line boxes drawn into a
// buffer in place of vertices; ending a batch "draws" them, and they stay readable until the next.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Lines> pending = new HashMap<>();
        private final Map<RenderType, List<AABB>> drawn = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) { return pending.computeIfAbsent(type, t -> new Lines()); }

        public void endBatch(RenderType type) {
            Lines lines = pending.remove(type);
            drawn.put(type, lines == null ? List.of() : List.copyOf(lines.boxes));
        }

        public void endBatch() {
            for (RenderType type : List.copyOf(pending.keySet())) endBatch(type);
        }

        /** Host: the line boxes of the type's last drawn batch. */
        public List<AABB> drawn(RenderType type) { return drawn.getOrDefault(type, List.of()); }
    }

    /** A buffer that keeps the line boxes drawn into it. */
    class Lines implements VertexConsumer {
        final List<AABB> boxes = new ArrayList<>();
    }
}
