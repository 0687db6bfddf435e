// Stand-in for Forge 47 (not shipped): an optional whose value is made on first use.
package net.minecraftforge.common.util;

import java.util.NoSuchElementException;
import java.util.function.Supplier;

public final class LazyOptional<T> {
	private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
	private final Supplier<T> supplier;
	private T value;

	private LazyOptional(Supplier<T> supplier) { this.supplier = supplier; }

	public static <T> LazyOptional<T> of(Supplier<T> supplier) { return new LazyOptional<>(supplier); }

	public static <T> LazyOptional<T> empty() { return EMPTY.cast(); }

	@SuppressWarnings("unchecked")
	public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

	public boolean isPresent() { return supplier != null; }

	public T orElseThrow() {
		if (supplier == null) throw new NoSuchElementException("No value present");
		// A null from the supplier is returned and asked for again later; Forge throws.
		if (value == null) value = supplier.get();
		return value;
	}
}
