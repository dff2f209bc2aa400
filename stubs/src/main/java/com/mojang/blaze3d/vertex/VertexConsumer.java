// Stand-in for Blaze3D's vertex consumer: where lines and quads would go (the host draws nothing).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer NONE = new VertexConsumer() {};
}
