// Stand-in for blaze3d's MeshData (host, not rebuilt): a finished batch of vertices, kept as their count.
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat format, VertexFormat.Mode mode, int vertexCount) {
}
