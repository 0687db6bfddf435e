// Stand-in for Minecraft 1.20.1 (not shipped): the client's own player. It takes the server player's id, UUID and
// name; the host calls syncFrom(serverPlayer) each tick to copy position, rotation, motion, hands and health.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends AbstractClientPlayer {
	/**
	 * Built from a server player here; Minecraft builds it from the client, level, connection,
	 * stats counter and recipe book.
	 */
	public LocalPlayer(ClientLevel level, Player source) {
		super(level, source.m_20148_(), source.m_7755_().getString());
		m_20234_(source.m_19879_());
		syncFrom(source);
		f_19854_ = source.f_19854_;
		f_19855_ = source.f_19855_;
		f_19856_ = source.f_19856_;
	}

	public void syncFrom(Player source) {
		f_19854_ = m_20185_();
		f_19855_ = m_20186_();
		f_19856_ = m_20189_();
		f_19859_ = m_146908_();
		f_19860_ = m_146909_();
		m_146884_(source.m_20182_());
		m_146922_(source.m_146908_());
		m_146926_(source.m_146909_());
		m_5616_(source.m_6080_());
		f_20883_ = source.f_20883_;
		m_20256_(source.m_20184_());
		m_6853_(source.m_20096_());
		m_6858_(source.m_20142_());
		f_19797_ = source.f_19797_;
		f_20916_ = source.f_20916_;
		m_21153_(source.m_21223_());
		m_21008_(InteractionHand.MAIN_HAND, source.m_21205_());
		m_21008_(InteractionHand.OFF_HAND, source.m_21206_());
		if (source.m_6117_()) m_6672_(source.m_7655_()); else m_5810_();
	}
}
