// Stand-in for Minecraft 1.20.1 (not shipped): a creative tab with its listed items (built on first ask); the title and
// icon are taken and not kept (nothing here shows them).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
	private final DisplayItemsGenerator generator;
	private List<ItemStack> items;

	private CreativeModeTab(Builder b) {
		this.generator = b.generator;
	}

	public static Builder builder() { return new Builder(); }

	public List<ItemStack> m_261235_() {
		if (items == null) {
			items = new ArrayList<>();
			if (generator != null) generator.m_257865_(new ItemDisplayParameters(), items::add);
		}
		return items;
	}

	public static class Builder {
		private DisplayItemsGenerator generator;

		public Builder m_257941_(Component title) { return this; }
		public Builder m_257737_(Supplier<ItemStack> icon) { return this; }
		public Builder m_257501_(DisplayItemsGenerator generator) { this.generator = generator; return this; }
		public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
	}

	public record ItemDisplayParameters() {}

	@FunctionalInterface
	public interface DisplayItemsGenerator {
		void m_257865_(ItemDisplayParameters parameters, Output output);
	}

	@FunctionalInterface
	public interface Output {
		void m_246342_(ItemStack stack);
		default void m_246326_(ItemLike item) { m_246342_(new ItemStack(item)); }
	}
}
