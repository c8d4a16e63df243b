// Stand-in for Minecraft 1.21.1: en_us translations, read from assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, Map<String, String>> byNamespace = new ConcurrentHashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /** Keys name their namespace as a dot-separated part ("item.aoacore.soul_pact"); each part's file is tried. */
    public String getOrDefault(String key) {
        // Files here load lazily, one namespace at a time, and only en_us, while Minecraft's
        // client reads the selected language's files whenever resources reload.
        for (String part : key.split("\\.")) {
            String value = byNamespace.computeIfAbsent(part, this::load).get(key);
            if (value != null) {
                return value;
            }
        }
        return key;
    }

    private Map<String, String> load(String namespace) {
        Map<String, String> entries = new HashMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (URL url : Collections.list((loader != null ? loader : Language.class.getClassLoader())
                    .getResources("assets/" + namespace + "/lang/en_us.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        entries.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return entries;
    }
}
