// Stand-in for FML's ExtensionInfo (host, not rebuilt): how many constants of an extensible enum are the game's own;
// the ones after them were added by mods.
package net.neoforged.fml.common.asm.enumextension;

public record ExtensionInfo(int vanillaCount) {
}
