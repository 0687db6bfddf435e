// Stand-in for Minecraft 1.20.1 (not shipped): the serializers the mod uses.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
	/**
	 * Bare markers here; vanilla's serializers read, write and copy values and carry network ids.
	 */
	public static final EntityDataSerializer<Byte> f_135027_ = new EntityDataSerializer<>() {};
	public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {};
	public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() {};
	public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {};
	public static final EntityDataSerializer<Long> f_244073_ = new EntityDataSerializer<>() {};

	private EntityDataSerializers() {}
}
