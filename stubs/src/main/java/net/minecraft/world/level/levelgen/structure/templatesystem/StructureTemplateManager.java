// Stand-in for Minecraft's StructureTemplateManager (host, not rebuilt): templates by id, read from the world's generated
// folder (generated/<namespace>/structures/<path>.nbt, where structure blocks save) or else from the data packs on the
// classpath (data/<namespace>/structure/<path>.nbt); a missing one is an empty template.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new ConcurrentHashMap<>();
    private final RegistryAccess registryAccess;
    private final java.nio.file.Path generatedDir;

    public StructureTemplateManager(RegistryAccess registryAccess, java.nio.file.Path generatedDir) {
        this.registryAccess = registryAccess;
        this.generatedDir = generatedDir;
    }

    public StructureTemplate getOrCreate(ResourceLocation id) {
        return templates.computeIfAbsent(id, this::load);
    }

    private StructureTemplate load(ResourceLocation id) {
        StructureTemplate template = new StructureTemplate();
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        java.nio.file.Path generated = generatedDir.resolve(id.getNamespace()).resolve("structures").resolve(id.getPath() + ".nbt");
        try (InputStream input = java.nio.file.Files.isRegularFile(generated) ? java.nio.file.Files.newInputStream(generated)
                : Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (input != null) {
                // Unlike Minecraft's manager, no data fixing by the file's DataVersion runs first,
                // so files are read in the form they were saved in.
                template.load(registryAccess.lookupOrThrow(Registries.BLOCK), NbtIo.readCompressed(input, NbtAccounter.unlimitedHeap()));
            }
        } catch (IOException exception) {
            org.slf4j.LoggerFactory.getLogger(StructureTemplateManager.class).error("Couldn't load structure {}", id, exception);
        }
        return template;
    }
}
