// Stand-in for Minecraft's MultiBufferSource: vertex buffers by render type (vertices are dropped).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Matrix4f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer DROP = new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                return this;
            }

            @Override
            public VertexConsumer setColor(int color) {
                return this;
            }
        };

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return DROP;
        }

        public void endBatch() {
        }
    }
}
