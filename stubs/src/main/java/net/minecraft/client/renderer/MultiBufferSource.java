// Stand-in for Minecraft's MultiBufferSource (host, not rebuilt): gives the vertex buffer of a render type.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** The frame's buffers. Nothing is drawn: it counts the vertices put into each render type until endBatch. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, int[]> pending = new LinkedHashMap<>();
        private final Map<RenderType, Integer> lastBatch = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            int[] count = pending.computeIfAbsent(renderType, ignored -> new int[1]);
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    count[0]++;
                    return this;
                }
            };
        }

        /** "Draws" what was put in: the counts become the last batch's (an empty batch leaves the last one). */
        public void endBatch() {
            if (pending.isEmpty()) {
                return;
            }
            lastBatch.clear();
            pending.forEach((type, count) -> lastBatch.put(type, count[0]));
            pending.clear();
        }

        /** Vertices per render type in the last batch drawn (the stand-in's record). */
        public Map<RenderType, Integer> lastBatch() {
            return lastBatch;
        }
    }
}
