// Stand-in for Minecraft's MeshDefinition (host, not rebuilt): the parts of a model before baking (the parts here
// define none).
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
}
