// Stand-in for Minecraft's Component: literal and translatable text, translated against every
// assets/*/lang/en_us.json on the classpath (%s filled from the arguments, the key itself when missing).
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class Component {
    private static Map<String, String> english;
    private final String text;
    private final Object[] args;
    private final boolean translate;

    private Component(String text, Object[] args, boolean translate) {
        this.text = text;
        this.args = args;
        this.translate = translate;
    }

    public static Component m_237113_(String text) { return new Component(text, new Object[0], false); }
    public static Component m_237115_(String key) { return new Component(key, new Object[0], true); }
    public static Component m_237110_(String key, Object... args) { return new Component(key, args, true); }

    public String getString() {
        if (!translate) return text;
        Object[] filled = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            filled[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        // The text is always English, formatted with String.format. Minecraft uses the client's
        // chosen language, falls back to en_us, and fills only its own %s-style placeholders.
        return String.format(lang().getOrDefault(text, text), filled);
    }

    private static synchronized Map<String, String> lang() {
        if (english == null) {
            english = new HashMap<>();
            try {
                // Files found later overwrite earlier keys through putAll.
                for (URL url : Collections.list(Component.class.getClassLoader().getResources("assets"))) {
                    URI uri = url.toURI();
                    if ("jar".equals(uri.getScheme())) {
                        try {
                            FileSystems.newFileSystem(uri, Map.of());
                        } catch (FileSystemAlreadyExistsException ignored) {
                            // opened before
                        }
                    }
                    try (Stream<Path> files = Files.list(Path.of(uri))) {
                        for (Path ns : (Iterable<Path>) files::iterator) {
                            Path file = ns.resolve("lang/en_us.json");
                            if (Files.exists(file)) {
                                english.putAll(new Gson().<Map<String, String>>fromJson(Files.readString(file),
                                        new TypeToken<Map<String, String>>() { }.getType()));
                            }
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("language files unreadable", e);
            }
        }
        return english;
    }
}
