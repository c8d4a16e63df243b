// Stand-in for NeoForge 21.1's mixin setup: installs the mixin configs a mod file's toml names. Each config's plugin
// is asked about each listed mixin and the answer is logged; applying mixins is the real loader's Mixin runtime's.
package net.neoforged.fml.loading;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

public final class MixinConfigInstaller {
    private static final Logger LOGGER = LoggerFactory.getLogger("Mixin");

    private MixinConfigInstaller() {
    }

    /** The host calls this for each mod file found, with the config names of its toml's [[mixins]] entries. */
    public static void install(ModFileInfo modFile, List<String> configs) {
        for (String name : configs) {
            try {
                JsonObject config = JsonParser.parseString(Files.readString(modFile.getFile().findResource(name))).getAsJsonObject();
                String pkg = config.get("package").getAsString();
                IMixinConfigPlugin plugin = null;
                if (config.has("plugin")) {
                    plugin = (IMixinConfigPlugin) Class.forName(config.get("plugin").getAsString(), true,
                            Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
                    // Of the plugin's hooks only onLoad and shouldApplyMixin are called, while
                    // Mixin also calls others such as getMixins, whose extra mixins it adds, and
                    // acceptTargets; this stub skips them.
                    plugin.onLoad(pkg);
                }
                List<String> mixins = names(config, "mixins");
                mixins.addAll(names(config, FMLEnvironment.dist == Dist.CLIENT ? "client" : "server"));
                for (String mixin : mixins) {
                    String mixinClass = pkg + "." + mixin;
                    for (String target : targets(modFile, mixinClass)) {
                        boolean apply = plugin == null || plugin.shouldApplyMixin(target, mixinClass);
                        LOGGER.info("{}: {} -> {}: {}", name, mixinClass, target, apply ? "applied" : "skipped");
                    }
                }
            } catch (IOException | ReflectiveOperationException | RuntimeException e) {
                throw new IllegalStateException("Mixin config " + name + " could not be installed", e);
            }
        }
    }

    private static List<String> names(JsonObject config, String key) {
        List<String> names = new ArrayList<>();
        if (config.has(key)) {
            config.getAsJsonArray(key).forEach(element -> names.add(element.getAsString()));
        }
        return names;
    }

    /** The target class names of the mixin's @Mixin annotation ({@code value} or {@code targets}), read from its bytes. */
    private static List<String> targets(ModFileInfo modFile, String mixinClass) throws IOException {
        ClassNode node = new ClassNode();
        new ClassReader(Files.readAllBytes(modFile.getFile().findResource(mixinClass.replace('.', '/') + ".class")))
                .accept(node, ClassReader.SKIP_CODE);
        List<String> targets = new ArrayList<>();
        Stream.of(node.visibleAnnotations, node.invisibleAnnotations).filter(Objects::nonNull).flatMap(List::stream)
                .filter(annotation -> annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;"))
                .forEach(annotation -> {
                    for (int i = 0; i < annotation.values.size(); i += 2) {
                        Object key = annotation.values.get(i);
                        if (key.equals("value") || key.equals("targets")) {
                            for (Object value : (List<?>) annotation.values.get(i + 1)) {
                                targets.add(value instanceof Type type ? type.getClassName() : ((String) value).replace('/', '.'));
                            }
                        }
                    }
                });
        return targets;
    }
}
