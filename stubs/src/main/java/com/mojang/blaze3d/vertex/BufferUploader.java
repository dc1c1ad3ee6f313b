// Stand-in for blaze3d's BufferUploader (host, not rebuilt): draws nothing; it remembers the last mesh it was given.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private static MeshData lastDrawn;

    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        lastDrawn = mesh;
    }

    /** The stand-in's record of the last draw. */
    public static MeshData lastDrawn() {
        return lastDrawn;
    }
}
