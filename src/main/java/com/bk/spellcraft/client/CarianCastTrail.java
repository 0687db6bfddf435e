/*
 * Builds a fading ribbon behind the Carian blade while a nearby player's cast is in phase 0. On
 * each client tick, tick samples the blade's near and far points five times between the previous
 * tick and the current one. It appends the samples to a per-entity Wake, feeds the newest pair to
 * Flight.bladeWake, and prunes edges and wakes that have aged out. render, at AFTER_PARTICLES,
 * takes each wake's edges that are still within LIFE ticks and adds a live edge at the frame's
 * partial tick. It then draws a quad between each pair of neighbouring edges, with alpha fading by
 * age. Both methods share WAKES and world, and both call world() first so that a level change
 * discards every wake.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.SpellCraftMod;
import com.bk.spellcraft.gameasset.CarianCastTimings;
import com.bk.spellcraft.spell.CarianBladeGeometry;
import com.bk.spellcraft.vfx.client.VfxDraw;
import com.bk.spellcraft.vfx.client.VfxRenderTypes;
import com.bk.spellcraft.vfx.flight.Flight;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * The fading trail left behind the conjured Carian blade while it is in its
 * active phase.
 */
@Mod.EventBusSubscriber(modid = SpellCraftMod.MOD_ID, value = Dist.CLIENT)
public final class CarianCastTrail {
	private static final ResourceLocation SHEET = new ResourceLocation("epicfight", "textures/particle/swing_trail.png");
	/** Ticks an edge stays visible in the trail. */
	private static final double LIFE = 3;

	/**
	 * tick is a fractional time on the owner's tick counter, equal to f_19797_ - 1 + partial. near
	 * and far are world positions. strength scales alpha and lies between 0.5 and 1.
	 */
	private record Edge(double tick, Vec3 near, Vec3 far, float strength) {}

	/**
	 * One trail per entity id. owner, stage, lastTick and position let tick decide whether the new
	 * samples continue the stored edges.
	 */
	private static final class Wake {
		LivingEntity owner;
		Object stage;
		int lastTick;
		Vec3 position;
		final ArrayDeque<Edge> edges = new ArrayDeque<>();
	}

	private static final Map<Integer, Wake> WAKES = new HashMap<>();
	private static ClientLevel world;

	private CarianCastTrail() {}

	/**
	 * Because the map is cleared whenever the level object changes, no wake outlives the level its
	 * owner was in.
	 */
	private static void world(ClientLevel level) {
		if (world != level) {
			WAKES.clear();
			world = level;
		}
	}

	/**
	 * Returns null when there is no blade frame. Timing is never null here, because sample skips
	 * stages that have no timing.
	 */
	private static Edge edge(LivingEntity actor, CarianCastVisual.Blade visual, float partial, double tick) {
		boolean great = visual.model().equals("greatsword_64");
		CarianBladeGeometry.Blade blade = CarianBladeGeometry.blade(great, visual.hand());
		Optional<CarianBladeGeometry.Frame> frame = CarianBladeGeometry.frame(actor, visual.hand(), partial);
		if (frame.isEmpty()) return null;
		// near and far are the blade points with the smallest and the largest m_82556_.
		Vec3 near = blade.points().stream().min(Comparator.comparingDouble(Vec3::m_82556_)).orElseThrow();
		Vec3 far = blade.points().stream().max(Comparator.comparingDouble(Vec3::m_82556_)).orElseThrow();
		CarianCastTimings.Spec timing = CarianCastTimings.of(visual.stage());
		float strength = 0.5f;
		// Strength ramps from 0.5 to 1 as the cast nears contact. For example, contact start 0.6
		// gives full 0.5, and time 0.25 then gives 0.5 + 0.5 × 0.25 / 0.5 = 0.75. A contact start
		// at or below 0.1 gives 1, and a missing contact keeps 0.5.
		if (timing.contact() != null) {
			float full = Math.max(0, timing.contact().start() - 0.1f);
			strength = full <= 0 ? 1 : Math.min(1f, 0.5f + 0.5f * visual.time() / full);
		}
		return new Edge(tick, frame.get().point(near), frame.get().point(far), strength);
	}

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		Minecraft mc = Minecraft.m_91087_();
		world(mc.f_91073_);
		if (world == null || mc.m_91104_()) return;
		for (AbstractClientPlayer actor : world.m_6907_()) {
			if (!actor.m_6084_() || actor.m_20145_() || mc.f_91074_ == null || actor.m_20280_(mc.f_91074_) > 64 * 64) continue;
			CarianCastVisual.Blade visual = CarianCastVisual.sample(actor, 1);
			// Only phase 0 gets a trail, and sample is checked at partial 1 first, so players
			// outside the active phase leave the map untouched.
			if (visual == null || visual.phase() != 0) continue;
			Wake wake = WAKES.computeIfAbsent(actor.m_19879_(), id -> new Wake());
			// The stored edges are discarded when the owner or stage changed, when a tick was
			// skipped, or when the m_82557_ from the last position exceeds 16. In any of these
			// cases the old edges would join the new ones with a stray quad.
			if (wake.owner != actor || wake.stage != visual.stage()
					|| wake.lastTick + 1 != actor.f_19797_
					|| wake.position == null
					|| wake.position.m_82557_(actor.m_20182_()) > 16) wake.edges.clear();
			wake.owner = actor; wake.stage = visual.stage(); wake.lastTick = actor.f_19797_; wake.position = actor.m_20182_();
			// Sample the blade between the previous and current client tick.
			Edge previous = wake.edges.peekLast();
			// Partials 0, 0.25, 0.5, 0.75 and 1 map to ticks 99.0 through 100.0 when f_19797_ is
			// 100. The strictly-greater test drops the 99.0 sample when the previous tick already
			// stored an edge at 99.0.
			for (int step = 0; step <= 4; step++) {
				float partial = step / 4f;
				CarianCastVisual.Blade at = CarianCastVisual.sample(actor, partial);
				if (at == null || at.phase() != 0 || at.stage() != visual.stage()) continue;
				Edge point = edge(actor, at, partial, actor.f_19797_ - 1 + partial);
				if (point != null && (wake.edges.isEmpty() || point.tick() > wake.edges.peekLast().tick())) wake.edges.addLast(point);
			}
			Edge now = wake.edges.peekLast();
			// The width passed is 6 for the greatsword model and 4 otherwise. With no earlier
			// edge, the current edge serves as both ends.
			if (now != null) Flight.bladeWake(now.near(), now.far(), previous == null ? now.near() : previous.near(),
					previous == null ? now.far() : previous.far(),
					visual.model().equals("greatsword_64") ? 6 : 4, now.strength());
		}
		// A wake is removed when its owner is gone, removed, or in another level. Otherwise it
		// loses edges older than LIFE + 1 from the front (at tick 100, an edge at 95.5 is 4.5 old
		// and goes) and is removed once it is empty.
		WAKES.values().removeIf(wake -> {
			if (wake.owner == null || wake.owner.m_213877_() || wake.owner.m_9236_() != world) return true;
			while (!wake.edges.isEmpty() && wake.owner.f_19797_ - wake.edges.peekFirst().tick() > LIFE + 1) wake.edges.removeFirst();
			return wake.edges.isEmpty();
		});
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
		Minecraft mc = Minecraft.m_91087_();
		world(mc.f_91073_);
		if (world == null) return;
		MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
		RenderType type = VfxRenderTypes.glow(SHEET);
		Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();
		Vec3 camera = event.getCamera().m_90583_();
		float partial = event.getPartialTick();
		boolean drawn = false;
		for (Wake wake : WAKES.values()) {
			// owner is never null here, because tick sets it on the same pass that creates a wake.
			if (!wake.owner.m_6084_() || wake.owner.m_20145_() || wake.owner.m_20238_(camera) > 64 * 64) continue;
			// now uses the same time base as Edge.tick, so now - tick is the edge's age in ticks.
			double now = wake.owner.f_19797_ - 1 + partial;
			List<Edge> edges = new ArrayList<>();
			for (Edge edge : wake.edges) {
				if (edge.tick() <= now && now - edge.tick() <= LIFE) edges.add(edge);
			}
			// Append the current partial tick so the wake moves with the swing.
			CarianCastVisual.Blade visual = CarianCastVisual.sample(wake.owner, partial);
			if (visual != null && visual.phase() == 0 && visual.stage() == wake.stage) {
				Edge live = edge(wake.owner, visual, partial, now);
				if (live != null) edges.add(live);
			}
			for (int i = 1; i < edges.size(); i++) {
				Edge a = edges.get(i - 1), b = edges.get(i);
				// Pairs whose ends have not moved would give a zero-area quad, so they are
				// skipped.
				if (a.far().m_82557_(b.far()) < 1.0E-7 && a.near().m_82557_(b.near()) < 1.0E-7) continue;
				// v and alpha both come from age / LIFE. An age of 1.5 gives v = 0.5 and alpha =
				// 0.55 × strength × 0.5, so the oldest visible edge fades to zero.
				float va = (float) ((now - a.tick()) / LIFE), vb = (float) ((now - b.tick()) / LIFE);
				float aa = 0.55f * a.strength() * (1 - va), ab = 0.55f * b.strength() * (1 - vb);
				VertexConsumer consumer = buffers.m_6299_(type);
				// Corners run a.near, b.near, b.far, a.far, so u is 0 on the near side and 1 on
				// the far side. Positions are made camera-relative.
				Vec3[] p = {a.near().m_82546_(camera), b.near().m_82546_(camera), b.far().m_82546_(camera), a.far().m_82546_(camera)};
				float[] u = {0, 0, 1, 1}, v = {va, vb, vb, va}, alpha = {aa, ab, ab, aa};
				for (int j = 0; j < 4; j++) {
					VfxDraw.vertex(consumer, pose, (float) p[j].f_82479_, (float) p[j].f_82480_, (float) p[j].f_82481_,
							u[j], v[j], 0x78E6E8, alpha[j]);
				}
				drawn = true;
			}
		}
		// The glow buffer is flushed only once, and only if at least one quad was written.
		if (drawn) buffers.m_109912_(type);
	}
}
