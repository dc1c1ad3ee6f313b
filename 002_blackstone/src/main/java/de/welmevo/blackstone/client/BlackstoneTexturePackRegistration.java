/*
 * When pack finders are gathered for client resources, builds a pack from the
 * texturepacks/blackstone_world directory inside the mod's own file. It registers the pack as a
 * hidden, built-in repository source. LOCATION and PACK_ID are shared with the controller, which
 * selects or deselects the pack by that id. The pack is not marked required, so it stays inactive
 * until the controller adds it.
 */
package de.welmevo.blackstone.client;

import de.welmevo.blackstone.BlackstoneWorld;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.BuiltInPackSource;
import net.minecraft.server.packs.repository.KnownPack;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforgespi.language.IModInfo;

@EventBusSubscriber(modid = BlackstoneWorld.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class BlackstoneTexturePackRegistration {
    static final ResourceLocation LOCATION =
        ResourceLocation.fromNamespaceAndPath(BlackstoneWorld.MOD_ID, "texturepacks/blackstone_world");
    /**
     * This resolves to mod/blackstone_world:texturepacks/blackstone_world, because
     * ResourceLocation prints as namespace:path.
     */
    static final String PACK_ID = "mod/" + LOCATION;

    private BlackstoneTexturePackRegistration() {
    }

    // Registers the pack bundled in the mod file as a hidden client resource pack.
    @SubscribeEvent
    public static void register(AddPackFindersEvent event) {
        // The event fires separately for each pack type, and only client resources are wanted
        // here.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) {
            return;
        }
        // orElseThrow fails with an exception if the mod's own container cannot be found.
        IModInfo modInfo = ModList.get().getModContainerById(BlackstoneWorld.MOD_ID)
            .orElseThrow()
            .getModInfo();
        // The pack directory is resolved inside the mod file itself, not on disk.
        Path resourcePath = modInfo.getOwningFile().getFile().findResource(LOCATION.getPath());
        // The known-pack entry uses namespace neoforge, the pack id and the mod's version.
        PackLocationInfo locationInfo = new PackLocationInfo(
            PACK_ID,
            Component.literal("Blackstone-Welttexturen"),
            PackSource.BUILT_IN,
            Optional.of(new KnownPack("neoforge", PACK_ID, modInfo.getVersion().toString()))
        );
        // The selection config means: not required, placed at the top when selected, and not fixed
        // in position.
        Pack pack = Pack.readMetaAndCreate(
            locationInfo,
            BuiltInPackSource.fromName(path -> new PathPackResources(path, resourcePath)),
            PackType.CLIENT_RESOURCES,
            new PackSelectionConfig(false, Pack.Position.TOP, false)
        );
        // readMetaAndCreate returns null when the pack metadata cannot be read, so loading fails
        // loudly rather than running without the textures.
        if (pack == null) {
            throw new IllegalStateException("Blackstone texture pack metadata could not be read");
        }
        // A hidden copy is kept off the pack selection screen, so only the controller toggles it.
        Pack hiddenPack = pack.hidden();
        // The same pack object is handed over each time the repository scans its sources.
        event.addRepositorySource(consumer -> consumer.accept(hiddenPack));
    }
}
