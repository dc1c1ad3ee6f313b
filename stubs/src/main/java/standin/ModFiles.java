// Part of the stand-in's start (host, not rebuilt): reads each mod file's META-INF/neoforge.mods.toml ([[mods]] modId,
// version, displayName) and fills FML's ModList with a container per mod, as the host's loader does before it constructs
// the mods. A mod file is the jar or classes folder that holds the toml.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

final class ModFiles {
    private static final Pattern MODS = Pattern.compile("\\[\\[mods]]([^\\[]*)");

    private ModFiles() {
    }

    /** Adds a container to ModList for every [[mods]] entry whose mod has a bus. */
    static void fillModList(Map<String, IEventBus> buses) {
        try {
            for (URL toml : Collections.list(Host.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                String text;
                try (InputStream input = toml.openStream()) {
                    text = new String(input.readAllBytes(), StandardCharsets.UTF_8);
                }
                ModFile file = new ModFile(root(toml));
                Matcher mods = MODS.matcher(text);
                while (mods.find()) {
                    String modId = value(mods.group(1), "modId");
                    if (modId != null && buses.containsKey(modId)) {
                        ModInfo info = new ModInfo(modId, value(mods.group(1), "displayName"), new DefaultArtifactVersion(String.valueOf(value(mods.group(1), "version"))), file);
                        ModList.get().add(new ModContainer(info, buses.get(modId)));
                    }
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Cannot read the mods", exception);
        }
    }

    private static String value(String section, String key) {
        Matcher matcher = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(section);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The root of the mod file: the inside of the jar, or the classes folder. */
    private static Path root(URL toml) throws IOException, URISyntaxException {
        URI uri = toml.toURI();
        if (uri.getScheme().equals("jar")) {
            FileSystem jar;
            try {
                jar = FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException exception) {
                jar = FileSystems.getFileSystem(uri);
            }
            return jar.getPath("/");
        }
        return Path.of(uri).getParent().getParent();
    }

    private record ModFile(Path root) implements IModFile, IModFileInfo {
        @Override
        public Path findResource(String... pathName) {
            Path path = root;
            for (String part : pathName) {
                path = path.resolve(part);
            }
            return path;
        }

        @Override
        public IModFile getFile() {
            return this;
        }
    }

    private record ModInfo(String getModId, String getDisplayName, ArtifactVersion getVersion, ModFile file) implements IModInfo {
        @Override
        public IModFileInfo getOwningFile() {
            return file;
        }
    }
}
