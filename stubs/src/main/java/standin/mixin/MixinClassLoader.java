// The stand-in host's class loader (host, not rebuilt): as NeoForge's loader does, it applies the parts' mixins while
// it loads the game's classes. Installed as the system class loader (-Djava.system.class.loader=standin.mixin.MixinClassLoader),
// it defines the stand-in's and the parts' classes itself and hands each through the Mixin transformer; libraries come
// from the parent. The configs are those that the parts' META-INF/neoforge.mods.toml name under [[mixins]].
package standin.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public class MixinClassLoader extends ClassLoader {
    private static final Pattern CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static final List<String> OWN = List.of("net.minecraft.", "com.mojang.", "net.neoforged.neoforge.", "net.neoforged.fml.",
        "net.neoforged.api.", "de.", "standin.");

    static {
        registerAsParallelCapable();
    }

    private volatile boolean started;
    private boolean starting;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
    }

    /** The mixin configs that the parts' mods.toml name. */
    public static List<String> configs(ClassLoader loader) {
        List<String> configs = new ArrayList<>();
        try {
            for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream in = toml.openStream()) {
                    Matcher matcher = CONFIG.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (matcher.find()) {
                        configs.add(matcher.group(1));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return configs;
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!own(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = read(name);
                start();
                if (bytes != null && StandInMixinService.transformer != null) {
                    bytes = StandInMixinService.transformer.transformClassBytes(name, name, bytes);
                } else if (StandInMixinService.transformer != null) {
                    // classes that mixins bring along (their inner classes) are generated
                    bytes = StandInMixinService.transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                }
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    private static boolean own(String name) {
        return !name.startsWith("standin.mixin.") && OWN.stream().anyMatch(name::startsWith);
    }

    private byte[] read(String name) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException exception) {
            throw new ClassNotFoundException(name, exception);
        }
    }

    /** Starts the Mixin library once, on the first class of the game or a part, with the parts' configs. */
    private synchronized void start() {
        if (started || starting) {
            return;
        }
        starting = true;
        MixinBootstrap.init();
        configs(getParent()).forEach(Mixins::addConfiguration);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Mixin did not start", exception);
        }
        started = true;
    }
}
