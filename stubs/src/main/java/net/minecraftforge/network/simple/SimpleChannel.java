// Stand-in for Forge 47 (not shipped): a loopback channel; each message is encoded to bytes, decoded by id and handled on the other side.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;
import standin.Record;

public class SimpleChannel {
	private record Codec<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
			BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

	private final ResourceLocation name;
	private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
	private final Map<Integer, Codec<?>> byId = new HashMap<>();

	public SimpleChannel(ResourceLocation name) { this.name = name; }

	public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
			BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
		registerMessage(id, type, encoder, decoder, handler, Optional.empty());
	}

	public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
			BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
		if (id < 0 || id > 255 || byId.containsKey(id)) throw new IllegalArgumentException("Bad or duplicate message id " + id + " on " + name);
		Codec<M> codec = new Codec<>(id, type, encoder, decoder, handler, direction);
		byType.put(type, codec);
		byId.put(id, codec);
	}

	/** Server to client: delivered once if a targeted player is the connected local client. */
	public <M> void send(PacketDistributor.PacketTarget target, M message) {
		for (ServerPlayer p : target.players().get())
			if (p.f_8906_ != null) {
				// The handler runs synchronously inside send; in Forge it runs later, on the
				// receiving side's network thread, after the bytes cross the connection.
				deliver(encode(message), NetworkDirection.PLAY_TO_CLIENT, null);
				return;
			}
	}

	/** Client to server: the sender is the connected ServerPlayer. */
	public <M> void sendToServer(M message) {
		ServerPlayer sender = null;
		// With several connected players, the last one listed becomes the sender; Forge sends from
		// the client's own connection.
		for (ServerPlayer p : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_())
			if (p.f_8906_ != null) sender = p;
		if (sender == null) throw new IllegalStateException("No connected player to send " + message + " from");
		deliver(encode(message), NetworkDirection.PLAY_TO_SERVER, sender);
	}

	@SuppressWarnings("unchecked")
	private <M> byte[] encode(M message) {
		Codec<M> codec = (Codec<M>) byType.get(message.getClass());
		if (codec == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on " + name);
		FriendlyByteBuf buf = new FriendlyByteBuf();
		buf.writeByte(codec.id);
		codec.encoder.accept(message, buf);
		return buf.toByteArray();
	}

	@SuppressWarnings("unchecked")
	private void deliver(byte[] bytes, NetworkDirection direction, ServerPlayer sender) {
		FriendlyByteBuf buf = new FriendlyByteBuf(bytes);
		Codec<Object> codec = (Codec<Object>) byId.get((int) buf.readUnsignedByte());
		if (codec.direction.isPresent() && codec.direction.get() != direction) {
			Record.add("log", "dropped " + codec.type.getSimpleName() + " sent " + direction + " on " + name);
			return;
		}
		Object message = codec.decoder.apply(buf);
		NetworkEvent.Context context = new NetworkEvent.Context(sender);
		codec.handler.accept(message, () -> context);
	}
}
