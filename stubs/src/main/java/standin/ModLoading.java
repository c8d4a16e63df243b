// Stand-in host for NeoForge 21.1's mod loading: finds mods by their neoforge.mods.toml and @Mod class, constructs
// them, posts registration, creative-tab building and (client) screen registration. Runs once per JVM.
package standin;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.ModLoadingIssue;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.MixinConfigInstaller;
import net.neoforged.fml.loading.moddiscovery.ModFile;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.GameData;
import net.neoforged.neoforgespi.language.IModInfo;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;

final class ModLoading {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Each creative tab's contents by the tab's path, e.g. "ingredients". */
    static final Map<String, List<ItemStack>> TABS = new LinkedHashMap<>();
    /** (client) The screen factory of each menu type, as registered by the mods. */
    static final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> SCREENS = new HashMap<>();
    private static Dist loaded;

    private ModLoading() {
    }

    /** Mods on the classpath and in <gameDir>/mods (folders or jars); the mod ids in leftOut are not loaded. */
    static synchronized void load(Path gameDir, Dist dist, Set<String> leftOut) throws IOException, IllegalAccessException {
        if (loaded != null) {
            if (loaded != dist) {
                throw new IllegalStateException("Mods were loaded for " + loaded + " in this JVM, not " + dist);
            }
            return;
        }
        loaded = FMLEnvironment.dist = dist;
        ClassLoader loader = new URLClassLoader(modsFolder(gameDir.resolve("mods")), ModLoading.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        record Found(ModFileInfo file, Path root, Map<String, String> modClasses, List<String> mixinConfigs) {
        }
        List<Found> found = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Path root = rootOf(url);
            ModFile file = new ModFile(root);
            Map<String, List<Map<String, String>>> toml = readToml(file.findResource("META-INF", "neoforge.mods.toml"));
            List<IModInfo> mods = new ArrayList<>();
            for (Map<String, String> mod : toml.getOrDefault("mods", List.of())) {
                mods.add(new ModInfo(mod.get("modId"), mod.getOrDefault("version", "0")));
            }
            if (mods.stream().allMatch(mod -> leftOut.contains(mod.getModId()))) {
                LOGGER.info("Leaving out mod file {} ({})", root, mods.stream().map(IModInfo::getModId).toList());
                continue;
            }
            ModFileInfo info = new ModFileInfo(file, mods);
            LoadingModList.get().getModFiles().add(info);
            found.add(new Found(info, root, modClasses(file.findResource("")),
                    toml.getOrDefault("mixins", List.of()).stream().map(m -> m.get("config")).toList()));
        }
        // As NeoForge does, the mixin configs are installed once every mod file is known.
        for (Found file : found) {
            MixinConfigInstaller.install(file.file(), file.mixinConfigs());
        }
        // As NeoForge does, every mod's container is in ModList before the first mod is constructed.
        List<Runnable> constructions = new ArrayList<>();
        for (Found file : found) {
            for (IModInfo mod : file.file().getMods()) {
                ModContainer container = new ModContainer(mod, BusBuilder.builder().build());
                ModList.get().add(container);
                constructions.add(() -> construct(mod, container, file.modClasses().get(mod.getModId()), file.root(), loader, dist));
            }
        }
        // Mods are constructed one by one in the order their files were found on the class path;
        // NeoForge sorts mods by the dependencies declared in their mods.toml first, and no
        // dependency entries are read here.
        constructions.forEach(Runnable::run);
        GameData.postRegisterEvents();
        for (var field : CreativeModeTabs.class.getFields()) {
            @SuppressWarnings("unchecked")
            ResourceKey<CreativeModeTab> key = (ResourceKey<CreativeModeTab>) field.get(null);
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
            ModLoader.postEvent(event);
            TABS.put(key.location().getPath(), event.getParentEntries());
        }
        if (dist == Dist.CLIENT) {
            ModLoader.postEvent(new RegisterMenuScreensEvent(SCREENS));
        }
        LOGGER.info("Loaded {} mod(s): {}", ModList.get().getSortedMods().size(),
                ModList.get().getSortedMods().stream().map(ModContainer::getModId).toList());
    }

    /** As NeoForge does: the active container, a constructor taking any of the mod bus, the container and dist. */
    private static void construct(IModInfo mod, ModContainer container, String className, Path root, ClassLoader loader, Dist dist) {
        ModLoadingContext.get().setActiveContainer(container);
        try {
            if (className == null) {
                ModLoader.addLoadingIssue(new ModLoadingIssue(ModLoadingIssue.Severity.ERROR, "standin.modloading.missing_mod_class",
                        List.of(mod.getModId()), null, root, mod));
                LOGGER.error("Mod {} has no @Mod class in {}", mod.getModId(), root);
                return;
            }
            // The first public constructor is taken even when there are several, and any parameter
            // that is not the mod bus, the container or the dist gets null; NeoForge requires
            // exactly one public constructor and reports an error for a parameter type it does not
            // supply.
            Constructor<?> constructor = Class.forName(className, true, loader).getConstructors()[0];
            constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                    .map(type -> type == IEventBus.class ? container.getEventBus()
                            : type == ModContainer.class ? container : type == Dist.class ? dist : null)
                    .toArray());
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
            ModLoader.addLoadingIssue(new ModLoadingIssue(ModLoadingIssue.Severity.ERROR, "standin.modloading.constructor_failed",
                    List.of(mod.getModId(), String.valueOf(cause)), cause, root, mod));
            LOGGER.error("Mod {} failed to load", mod.getModId(), cause);
        } finally {
            ModLoadingContext.get().setActiveContainer(null);
        }
    }

    private static URL[] modsFolder(Path mods) throws IOException {
        if (!Files.isDirectory(mods)) {
            return new URL[0];
        }
        try (Stream<Path> entries = Files.list(mods)) {
            List<URL> urls = new ArrayList<>();
            for (Path entry : entries.sorted().toList()) {
                urls.add(entry.toUri().toURL());
            }
            return urls.toArray(URL[]::new);
        }
    }

    /** The folder or jar that holds META-INF/neoforge.mods.toml. */
    private static Path rootOf(URL toml) {
        String url = toml.toString();
        return url.startsWith("jar:") ? Path.of(URI.create(url.substring(4, url.indexOf("!/"))))
                : Path.of(URI.create(url)).getParent().getParent();
    }

    /** The keys of each [[table]] (and [table]) entry; enough for the mods.toml keys the host reads. */
    private static Map<String, List<Map<String, String>>> readToml(Path toml) throws IOException {
        // Only single-line key = value pairs are read: a quoted value ends at its next quote, and
        // arrays, inline tables and multi-line strings are kept as raw text or cut short, unlike
        // the full TOML parser NeoForge uses.
        Map<String, List<Map<String, String>>> tables = new HashMap<>();
        Map<String, String> current = new HashMap<>();
        for (String raw : Files.readAllLines(toml)) {
            String line = raw.strip();
            if (line.startsWith("[")) {
                String name = line.replaceAll("[\\[\\]]", "").strip();
                tables.computeIfAbsent(name, n -> new ArrayList<>()).add(current = new HashMap<>());
            } else if (line.contains("=") && !line.startsWith("#")) {
                String value = line.substring(line.indexOf('=') + 1).strip();
                current.put(line.substring(0, line.indexOf('=')).strip(),
                        value.startsWith("\"") ? value.substring(1, value.indexOf('"', 1)) : value);
            }
        }
        return tables;
    }

    /** Mod id to class name, for each class annotated @Mod under root (read with ASM, nothing loaded). */
    private static Map<String, String> modClasses(Path root) throws IOException {
        Map<String, String> classes = new HashMap<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    private String name;

                    @Override
                    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                        this.name = name.replace('/', '.');
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        return !descriptor.equals("Lnet/neoforged/fml/common/Mod;") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                // Every @Mod class under the root is kept, with the last one read
                                // winning for a mod id, and the annotation's dist setting is never
                                // read; NeoForge constructs only the @Mod classes whose dist
                                // includes the running side.
                                classes.put((String) value, name);
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
        return classes;
    }
}
