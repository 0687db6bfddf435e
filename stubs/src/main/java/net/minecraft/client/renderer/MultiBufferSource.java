// Stand-in for Minecraft 1.20.1 (not shipped): buffers per render type that count vertices;
// endBatch records one line "draw: <render type> <n> vertices".
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.Record;

public interface MultiBufferSource {
	VertexConsumer m_6299_(RenderType type);

	static BufferSource m_109898_(BufferBuilder builder) {
		// The builder argument is ignored and each render type gets its own counting buffer, where
		// Minecraft's immediate source draws through the builder it is given.
		return new BufferSource();
	}

	class BufferSource implements MultiBufferSource {
		private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();

		protected BufferSource() {}

		@Override
		public VertexConsumer m_6299_(RenderType type) {
			return pending.computeIfAbsent(type, t -> new BufferBuilder(256));
		}

		public void m_109911_() {
			for (RenderType type : pending.keySet().toArray(new RenderType[0])) m_109912_(type);
		}

		public void m_109912_(RenderType type) {
			BufferBuilder builder = pending.remove(type);
			if (builder == null || builder.vertices == 0) return;
			type.m_110185_();
			Record.add("draw", type + " " + builder.vertices + " vertices");
			type.m_110188_();
		}
	}
}
