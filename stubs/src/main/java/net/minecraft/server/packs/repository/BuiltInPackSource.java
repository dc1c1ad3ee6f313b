// Stand-in for Minecraft's BuiltInPackSource (host, not rebuilt): only the helper that turns a resources factory into a
// pack's resources supplier.
package net.minecraft.server.packs.repository;

import java.util.function.Function;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;

public abstract class BuiltInPackSource implements RepositorySource {
    public static Pack.ResourcesSupplier fromName(Function<PackLocationInfo, PackResources> factory) {
        return factory::apply;
    }
}
