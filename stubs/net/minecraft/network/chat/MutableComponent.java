// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static Map<String, String> language;
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> styles = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_130940_(ChatFormatting f) {
        styles.add(f);
        return this;
    }

    public List<ChatFormatting> styles() { return Collections.unmodifiableList(styles); }

    @Override public String m_14618_() {
        if (key == null) return text;
        String pattern = language().getOrDefault(key, key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.m_14618_() : args[i];
        }
        return String.format(pattern, shown);
    }

    /** The en_us lang files of every loaded namespace, as the client's language would hold them. */
    private static synchronized Map<String, String> language() {
        // The lang map is built once per run from en_us files only, while the game's client loads
        // the selected language and rebuilds it on each resource reload.
        if (language == null) {
            language = new HashMap<>();
            Pattern entry = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
            try {
                for (URL url : Collections.list(MutableComponent.class.getClassLoader().getResources("assets"))) {
                    java.nio.file.Path root = java.nio.file.Path.of(url.toURI());
                    try (var dirs = java.nio.file.Files.list(root)) {
                        for (java.nio.file.Path ns : dirs.toList()) {
                            java.nio.file.Path lang = ns.resolve("lang/en_us.json");
                            if (!java.nio.file.Files.exists(lang)) continue;
                            try (InputStream in = java.nio.file.Files.newInputStream(lang)) {
                                // Only escaped quotes are undone here; other JSON escapes such as
                                // newlines or unicode stay as written, whereas the game parses
                                // lang files as JSON.
                                Matcher m = entry.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                                while (m.find()) language.put(m.group(1), m.group(2).replace("\\\"", "\""));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (java.net.URISyntaxException | java.nio.file.FileSystemNotFoundException e) {
                // Resources inside a jar are not read by this stand-in.
            }
        }
        return language;
    }
}
