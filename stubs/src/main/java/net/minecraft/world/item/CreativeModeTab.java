// Stand-in for Minecraft 1.20.1 (not shipped): a creative tab with its title, icon and listed items (the icon and the
// items are made on first ask).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
	private final Component title;
	private final Supplier<ItemStack> iconGenerator;
	private final DisplayItemsGenerator generator;
	private ItemStack icon;
	private List<ItemStack> items;

	private CreativeModeTab(Builder b) {
		this.title = b.title;
		this.iconGenerator = b.icon;
		this.generator = b.generator;
	}

	public Component m_40786_() { return title; }

	public ItemStack m_40787_() {
		if (icon == null) icon = iconGenerator == null ? ItemStack.f_41583_ : iconGenerator.get();
		return icon;
	}

	public static Builder builder() { return new Builder(); }

	public List<ItemStack> m_261235_() {
		if (items == null) {
			items = new ArrayList<>();
			// Fills on first ask and takes any stack, unlike Minecraft, which fills the list when
			// contents are built and throws on a duplicate stack or a count other than 1.
			if (generator != null) generator.m_257865_(new ItemDisplayParameters(), items::add);
		}
		return items;
	}

	public static class Builder {
		private Component title = Component.m_237119_();
		private Supplier<ItemStack> icon;
		private DisplayItemsGenerator generator;

		public Builder m_257941_(Component title) { this.title = title; return this; }
		public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }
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
