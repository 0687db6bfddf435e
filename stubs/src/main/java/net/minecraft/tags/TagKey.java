// Stand-in for Minecraft 1.20.1 (not shipped): a tag id; its members are read once from data/<ns>/tags/<dir>/<path>.json on the class path.
package net.minecraft.tags;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> f_203867_, ResourceLocation f_203868_) {
	private static final Map<String, Set<String>> MEMBERS = new ConcurrentHashMap<>();

	public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
		return new TagKey<>(registry, location);
	}

	/** Whether the registry id belongs to this tag (stand-in helper). */
	public boolean contains(ResourceLocation id) {
		return id != null && members(dir(), f_203868_.toString(), new HashSet<>()).contains(id.toString());
	}

	private String dir() {
		String path = f_203867_.m_135782_().m_135815_();
		return switch (path) {
			case "item", "block", "entity_type", "fluid", "game_event" -> path + "s";
			default -> path;
		};
	}

	/** Ids listed by every file of this tag on the class path, following "#ns:tag" references. */
	private static Set<String> members(String dir, String tag, Set<String> seen) {
		String key = dir + "/" + tag;
		Set<String> cached = MEMBERS.get(key);
		if (cached != null || !seen.add(key)) return cached != null ? cached : Set.of();
		Set<String> out = new HashSet<>();
		int colon = tag.indexOf(':');
		String file = "data/" + tag.substring(0, colon) + "/tags/" + dir + "/" + tag.substring(colon + 1) + ".json";
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Enumeration<URL> urls = (loader != null ? loader : TagKey.class.getClassLoader()).getResources(file);
			while (urls.hasMoreElements()) {
				try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
					// Every matching file is merged and "replace" is never read, unlike the game,
					// where a file with replace set to true drops what earlier packs listed.
					for (JsonElement v : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("values")) {
						// An object entry is always taken by its id and its "required" flag is
						// ignored, whereas the game skips an optional entry whose target does not
						// exist.
						String id = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
						if (id.startsWith("#")) out.addAll(members(dir, qualify(id.substring(1)), seen));
						else out.add(qualify(id));
					}
				}
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException("Cannot read tag " + file, e);
		}
		MEMBERS.put(key, out);
		return out;
	}

	private static String qualify(String id) { return id.contains(":") ? id : "minecraft:" + id; }
}
