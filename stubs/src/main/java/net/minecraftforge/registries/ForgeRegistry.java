// Stand-in for Forge 47 (not shipped): a Forge registry view over the shared vanilla registry (same entries, nothing copied).
package net.minecraftforge.registries;

import java.util.Iterator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
	private final ResourceKey<Registry<V>> key;

	ForgeRegistry(ResourceKey<Registry<V>> key) { this.key = key; }

	private Registry<V> vanilla() { return BuiltInRegistries.byKey(key); }

	@Override
	public ResourceKey<Registry<V>> getRegistryKey() { return key; }

	@Override
	public V getValue(ResourceLocation id) { return vanilla().m_7745_(id); }

	@Override
	public Iterator<V> iterator() { return vanilla().iterator(); }
}
