// Stand-in for Minecraft's MultiBufferSource: vertex buffers by render type (vertices are dropped; text drawn into it is kept).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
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
        private final List<String> drawnText = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return DROP;
        }

        public void endBatch() {
        }

        // Stand-in: the strings Font.drawInBatch drew into this source (live list; Minecraft empties the
        // level's per frame).
        public List<String> drawnText() {
            return drawnText;
        }
    }
}
