// Stand-in for Forge 47 (not shipped): finds @Mod.EventBusSubscriber classes on the class path and registers them.
package net.minecraftforge.fml.javafmlmod;

import java.io.IOException;
import java.net.URL;
import java.nio.file.*;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

public final class AutomaticEventSubscriber {
	private AutomaticEventSubscriber() {}

	/** Registers every subscriber class under basePackage whose modid is modId (or empty) and whose value has dist. */
	public static void inject(String modId, Dist dist, String basePackage, ClassLoader loader) throws IOException {
		for (Class<?> c : scan(basePackage, loader)) {
			Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
			// Forge gives a subscriber without a modid to the mod that owns it; here an empty
			// modid matches whichever mod is being injected.
			if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId)) || !List.of(sub.value()).contains(dist)) continue;
			sub.bus().bus().get().register(c);
		}
	}

	/** The classes under basePackage on the class path, by name (Forge's scan data; JEI finds its plugins in it too). */
	public static List<Class<?>> scan(String basePackage, ClassLoader loader) throws IOException {
		String path = basePackage.replace('.', '/');
		List<String> names = new ArrayList<>();
		for (URL url : Collections.list(loader.getResources(path))) {
			if (url.getProtocol().equals("jar")) {
				String jar = url.getPath().substring(5, url.getPath().indexOf('!'));
				try (JarFile jf = new JarFile(Paths.get(java.net.URI.create("file:" + jar)).toFile())) {
					jf.stream().map(e -> e.getName()).filter(n -> n.startsWith(path + "/") && n.endsWith(".class")).forEach(names::add);
				}
			} else {
				Path root = Paths.get(java.net.URI.create(url.toString()));
				try (Stream<Path> files = Files.walk(root)) {
					files.filter(p -> p.toString().endsWith(".class"))
							.forEach(p -> names.add(path + "/" + root.relativize(p).toString().replace('\\', '/')));
				}
			}
		}
		Collections.sort(names);
		List<Class<?>> classes = new ArrayList<>();
		for (String n : names) {
			try {
				// Every class under the package is loaded here, uninitialised; Forge loads only
				// the annotated ones and fails when one cannot be loaded.
				classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, loader));
			} catch (ClassNotFoundException | LinkageError e) {
				// not loadable here (e.g. it needs an absent optional mod): skipped
			}
		}
		return classes;
	}
}
