// Stand-in for Minecraft 1.20.1 (not shipped): rendering an item records one draw line; an item's model is its item
// model json's location, or the model of the last of the json's overrides whose predicates all hold (each registered
// property of the item, read for the stack and its holder, at least the predicate's value).
package net.minecraft.client.renderer.entity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import standin.Record;

public class ItemRenderer {
	private final Map<ResourceLocation, List<JsonObject>> overrides = new HashMap<>();

	public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
			MultiBufferSource buffers, int light, int overlay, BakedModel model) {
		// Records even an empty stack and draws no quads; Minecraft renders nothing for an empty
		// stack.
		Record.add("draw", "item " + stack + " model " + model + " " + context.name().toLowerCase());
	}

	/** getModel: the stack's model with the overrides resolved. */
	public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
		ResourceLocation item = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
		ResourceLocation model = new ResourceLocation(item.m_135827_(), "item/" + item.m_135815_());
		List<JsonObject> list = overrides.computeIfAbsent(model, ItemRenderer::overrides);
		for (int i = list.size() - 1; i >= 0; i--) {
			boolean all = true;
			for (var p : list.get(i).getAsJsonObject("predicate").entrySet()) {
				ItemPropertyFunction property = ItemProperties.m_117829_(stack.m_41720_(), new ResourceLocation(p.getKey()));
				float value = property == null ? Float.NEGATIVE_INFINITY
						: property.m_141951_(stack, level instanceof ClientLevel client ? client : null, entity, seed);
				all &= value >= p.getValue().getAsFloat();
			}
			if (all) return Minecraft.m_91087_().m_91304_().getModel(new ResourceLocation(list.get(i).get("model").getAsString()));
		}
		return Minecraft.m_91087_().m_91304_().getModel(model);
	}

	/** The overrides of a model json under assets/ (none if there is no json). */
	private static List<JsonObject> overrides(ResourceLocation model) {
		// Read from the classpath once per model and then cached in the overrides map, so changes
		// to a json are not seen until a new ItemRenderer is made.
		var in = ItemRenderer.class.getResourceAsStream("/assets/" + model.m_135827_() + "/models/" + model.m_135815_() + ".json");
		List<JsonObject> list = new ArrayList<>();
		if (in == null) return list;
		try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
			if (json.has("overrides")) json.getAsJsonArray("overrides").forEach(o -> list.add(o.getAsJsonObject()));
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		return list;
	}
}
