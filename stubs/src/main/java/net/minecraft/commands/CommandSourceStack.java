// Stand-in for Minecraft 1.20.1 (not shipped): who runs a command (a player, or the console when null)
// and at which permission level; replies are recorded as chat.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import standin.Record;

/**
 * Success and failure replies both go to the record as chat lines; the broadcast flag is ignored,
 * where Minecraft also tells operators of a success.
 */
public class CommandSourceStack implements SharedSuggestionProvider {
	private final ServerPlayer player;
	private final int permission;

	/** Stand-in only. */
	public CommandSourceStack(ServerPlayer player, int permission) {
		this.player = player;
		this.permission = permission;
	}

	@Override public boolean m_6761_(int level) { return permission >= level; }

	/** getPlayerOrException */
	public ServerPlayer m_81375_() throws CommandSyntaxException {
		if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
		return player;
	}

	/** getPlayer (null for the console) */
	public ServerPlayer m_230896_() { return player; }

	/** sendSuccess */
	public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { Record.add("chat", message.get().getString()); }

	/** sendFailure */
	public void m_81352_(Component message) { Record.add("chat", message.getString()); }
}
