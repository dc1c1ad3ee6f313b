// Stand-in for blaze3d's DefaultVertexFormat (host, not rebuilt): the vertex formats the parts name.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");

    private DefaultVertexFormat() {
    }
}
