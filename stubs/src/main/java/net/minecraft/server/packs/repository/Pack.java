// Stand-in for Minecraft's Pack (host, not rebuilt): a pack the repository can select, with the metadata read from its
// pack.mcmeta (description and pack_format).
package net.minecraft.server.packs.repository;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;

public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final PackType type;
    private final PackSelectionConfig selectionConfig;
    private final String description;
    private final int packFormat;
    private final boolean hidden;

    private Pack(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig selectionConfig,
            String description, int packFormat, boolean hidden) {
        this.location = location;
        this.resources = resources;
        this.type = type;
        this.selectionConfig = selectionConfig;
        this.description = description;
        this.packFormat = packFormat;
        this.hidden = hidden;
    }

    /** Reads pack.mcmeta through the resources; null (logged) when it is missing or cannot be read. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig selectionConfig) {
        try (PackResources opened = resources.openPrimary(location); InputStream input = opened.getRootResource("pack.mcmeta")) {
            if (input == null) {
                org.slf4j.LoggerFactory.getLogger(Pack.class).warn("Missing metadata in pack {}", location.id());
                return null;
            }
            JsonObject pack = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("pack");
            // The description is read as a plain string, so a description written as a text
            // component object or array throws, and the pack comes back null; Minecraft reads it
            // as a chat component.
            return new Pack(location, resources, type, selectionConfig, pack.get("description").getAsString(), pack.get("pack_format").getAsInt(), false);
        } catch (Exception exception) {
            org.slf4j.LoggerFactory.getLogger(Pack.class).warn("Failed to read metadata of pack {}", location.id(), exception);
            return null;
        }
    }

    public String getId() {
        return location.id();
    }

    public PackSelectionConfig selectionConfig() {
        return selectionConfig;
    }

    /** NeoForge: the same pack, kept out of the pack selection screen. */
    public Pack hidden() {
        return new Pack(location, resources, type, selectionConfig, description, packFormat, true);
    }

    public enum Position {
        /**
         * This stub has only TOP, while Minecraft's Pack.Position also has BOTTOM.
         */
        TOP
    }

    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);
    }
}
