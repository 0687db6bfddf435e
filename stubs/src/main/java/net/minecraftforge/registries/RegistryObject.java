// Stand-in for Forge 47 (not shipped): a handle to a registry entry that exists once its RegisterEvent has been posted.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
	private final ResourceLocation id;
	private T value;

	RegistryObject(ResourceLocation id) { this.id = id; }

	void set(T value) { this.value = value; }

	@Override
	public T get() {
		if (value == null) throw new NullPointerException("Registry Object not present: " + id);
		return value;
	}

	public ResourceLocation getId() { return id; }
}
