// Stand-in for Minecraft 1.20.1 (not shipped): en_us translations, loaded from every
// /assets/<namespace>/lang/en_us.json on the class path (directories and jars).
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.network.chat.Component;

public class Language {
	private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
	private static Language instance;
	private final Map<String, String> table;

	private Language(Map<String, String> table) { this.table = table; }

	/** getInstance */
	public static synchronized Language m_128107_() {
		// Built once from every en_us.json found; in the game the client later swaps in the chosen
		// language through Language.inject, which this stub lacks.
		if (instance == null) instance = new Language(load());
		return instance;
	}

	/** getOrDefault(key): the translation, or the key itself */
	public String m_6834_(String key) { return table.getOrDefault(key, key); }

	/** Stand-in only: translation of key with %s / %n$s replaced by args (a Component arg gives its text). */
	public String format(String key, Object... args) {
		String pattern = table.get(key);
		if (pattern == null) return key;
		Matcher m = ARG.matcher(pattern);
		StringBuilder out = new StringBuilder();
		int next = 0;
		while (m.find()) {
			String rep = "%";
			if (m.group(2).equals("s")) {
				int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
				// An index beyond the given arguments gives an empty string here, where vanilla's
				// TranslatableContents treats it as a format error.
				Object a = i < args.length ? args[i] : "";
				rep = a instanceof Component c ? c.getString() : String.valueOf(a);
			}
			m.appendReplacement(out, Matcher.quoteReplacement(rep));
		}
		return m.appendTail(out).toString();
	}

	private static Map<String, String> load() {
		Map<String, String> table = new HashMap<>();
		try {
			List<URL> files = new ArrayList<>();
			for (URL root : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
				if (root.getProtocol().equals("jar")) {
					((JarURLConnection) root.openConnection()).getJarFile().stream()
							.filter(e -> e.getName().matches("assets/[^/]+/lang/en_us\\.json"))
							.forEach(e -> files.add(Language.class.getClassLoader().getResource(e.getName())));
				} else if (root.getProtocol().equals("file")) {
					try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
						dirs.map(d -> d.resolve("lang/en_us.json")).filter(Files::isRegularFile).forEach(p -> {
							try {
								files.add(p.toUri().toURL());
							} catch (java.net.MalformedURLException e) {
								throw new IllegalStateException(e);
							}
						});
					}
				}
			}
			for (URL file : files) {
				try (Reader r = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
					JsonParser.parseReader(r).getAsJsonObject().entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot load lang files", e);
		}
		return table;
	}
}
