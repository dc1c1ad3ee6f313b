// Stand-in for Minecraft's PackSelectionConfig (host, not rebuilt): whether a pack is required, where it goes, whether it is pinned.
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {
}
