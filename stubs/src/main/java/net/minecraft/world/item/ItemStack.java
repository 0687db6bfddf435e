// Stand-in for Minecraft 1.20.1 (not shipped): an item, a count and an optional NBT tag.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
	public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

	private final Item item;
	private final int count;
	private CompoundTag tag;

	public ItemStack(ItemLike item) { this(item, 1); }
	/**
	 * The count can never change here, whereas Minecraft's stacks change it through setCount, grow
	 * and shrink.
	 */
	public ItemStack(ItemLike item, int count) {
		this.item = item == null ? null : item.m_5456_();
		this.count = count;
	}

	public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }
	public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
	public int m_41613_() { return m_41619_() ? 0 : count; }
	public boolean m_150930_(Item other) { return m_41720_() == other; }
	public boolean m_204117_(TagKey<Item> tag) { return !m_41619_() && tag.contains(BuiltInRegistries.f_257033_.m_7981_(item)); }

	public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
	public CompoundTag m_41783_() { return tag; }
	public CompoundTag m_41784_() {
		if (tag == null) tag = new CompoundTag();
		return tag;
	}

	public ItemStack m_41777_() {
		if (m_41619_()) return f_41583_;
		ItemStack copy = new ItemStack(item, count);
		if (tag != null) copy.tag = tag.m_6426_();
		return copy;
	}

	public static boolean m_150942_(ItemStack a, ItemStack b) {
		if (a.m_41619_() || b.m_41619_()) return a.m_41619_() && b.m_41619_();
		return a.item == b.item && a.count == b.count && Objects.equals(a.tag, b.tag);
	}

	/** save: the item id, count and tag. */
	public CompoundTag m_41739_(CompoundTag out) {
		out.m_128359_("id", BuiltInRegistries.f_257033_.m_7981_(m_41720_()).toString());
		// Writes the count as an int, where Minecraft writes a byte.
		out.m_128405_("Count", m_41613_());
		if (tag != null) out.m_128365_("tag", tag.m_6426_());
		return out;
	}

	/** of: the stack a saved compound holds. */
	public static ItemStack m_41712_(CompoundTag in) {
		var item = BuiltInRegistries.f_257033_.m_7745_(new net.minecraft.resources.ResourceLocation(in.m_128461_("id")));
		if (item == null) return f_41583_;
		ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
		if (in.m_128441_("tag")) stack.tag = in.m_128469_("tag").m_6426_();
		return stack;
	}

	@Override
	public String toString() { return m_41613_() + " " + m_41720_(); }
}
