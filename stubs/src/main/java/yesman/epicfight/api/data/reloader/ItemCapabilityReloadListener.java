// Stand-in for Epic Fight 20.x (not shipped): the weapon data files, data/<namespace>/capabilities/weapons/<item>.json
// on the class path, whose "type" names a registered preset; each item named gets the capability its preset builds.
package yesman.epicfight.api.data.reloader;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public final class ItemCapabilityReloadListener {
	private static final Map<Item, CapabilityItem> CAPABILITIES = new HashMap<>();

	private ItemCapabilityReloadListener() {}

	/** Stand-in entry for the host, once the presets are registered: builds the capability of each item that has a weapon file. */
	public static void load(Map<ResourceLocation, Function<Item, CapabilityItem.Builder>> presets) {
		// Reads the class path once per call, whereas Epic Fight's listener is a resource reload
		// listener that reads these files from data packs on every reload.
		for (Item item : BuiltInRegistries.f_257033_) {
			ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
			var file = ItemCapabilityReloadListener.class.getClassLoader()
					.getResourceAsStream("data/" + id.m_135827_() + "/capabilities/weapons/" + id.m_135815_() + ".json");
			if (file == null) continue;
			try (Reader r = new InputStreamReader(file, StandardCharsets.UTF_8)) {
				String type = JsonParser.parseReader(r).getAsJsonObject().get("type").getAsString();
				CAPABILITIES.put(item, presets.get(new ResourceLocation(type)).apply(item).build());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** The capability of the stack's item, or null for an item Epic Fight has none for. */
	public static CapabilityItem get(ItemStack stack) {
		return CAPABILITIES.get(stack.m_41720_());
	}
}
