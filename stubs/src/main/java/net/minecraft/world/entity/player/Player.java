// Stand-in for Minecraft 1.20.1 (not shipped): a player; messages go to the record as chat / action bar lines.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
	private final String name;
	public final Abilities f_36077_ = new Abilities();

	protected Player(Level level, UUID uuid, String name) {
		super(EntityType.f_20532_, level);
		this.name = name;
		m_20084_(uuid);
		m_21051_(Attributes.f_22279_).m_22100_(0.1);
	}

	public boolean m_7500_() { return f_36077_.f_35937_; }
	@Override public Component m_7755_() { return Component.m_237113_(name); }
	/**
	 * Fixed at standing height, whereas Minecraft lowers eye height when crouching or swimming.
	 */
	@Override public float m_20192_() { return 1.62F; }
	@Override public boolean m_6673_(DamageSource source) { return super.m_6673_(source) || f_36077_.f_35934_; }

	/**
	 * Records the message, whereas Minecraft's base Player ignores it and only its server and
	 * client subclasses deliver it.
	 */
	public void m_5661_(Component message, boolean actionBar) {
		standin.Record.add(actionBar ? "actionbar" : "chat", message.getString());
	}
	@Override public void m_213846_(Component message) { standin.Record.add("chat", message.getString()); }
}
