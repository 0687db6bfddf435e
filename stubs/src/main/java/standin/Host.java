// Stand-in host (not shipped): plays Forge's part (loads the mod, posts its events) and the game's part (one level,
// one operator player, a target mob and the client's view of them), then runs console lines as the player would.
package standin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.*;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.*;

import net.minecraft.client.*;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.*;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.*;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.*;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.*;
import net.minecraftforge.client.gui.overlay.*;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.*;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.*;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.*;
import net.minecraftforge.fml.javafmlmod.*;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.data.reloader.ItemCapabilityReloadListener;
import yesman.epicfight.api.forgeevent.SkillBuildEvent;
import yesman.epicfight.api.forgeevent.WeaponCapabilityPresetRegistryEvent;
import yesman.epicfight.client.input.EpicFightKeyMappings;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public final class Host {
	public static final String MOD_ID = "bks_spellcraft", MOD_CLASS = "com.bk.spellcraft.SpellCraftMod";
	/** Optional mods reached by reflection: mod id and package of their stand-in (stubs/irons, stubs/status, stubs/poise), loaded only when on the class path. */
	private static final Map<String, String> OPTIONAL = Map.of("irons_spellbooks", "io.redspace.ironsspellbooks", "er_animations", "com.er.status", "poise_standin", "standin.poise");
	private static Host instance;

	private final IEventBus modBus;
	public final IEventBus bus = MinecraftForge.EVENT_BUS;
	public final Minecraft mc = new Minecraft();
	public final MinecraftServer server;
	public final ServerLevel level;
	/** The player and the client's own player (new ones after a respawn or a rejoin). */
	public ServerPlayer player;
	public final Zombie target;
	public LocalPlayer localPlayer;
	public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
	public final List<KeyMapping> keys;
	private final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();
	public final RegisterColorHandlersEvent.Item colors = new RegisterColorHandlersEvent.Item();
	public final SkillBuildEvent skills = new SkillBuildEvent();
	public final WeaponCapabilityPresetRegistryEvent presets = new WeaponCapabilityPresetRegistryEvent();
	private final Map<EntityType<?>, EntityRendererProvider<?>> rendererProviders = new HashMap<>();
	private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
	/** Epic Fight's skill keys held at the last tick. */
	private final Set<KeyMapping> skillKeysHeld = new HashSet<>();
	/** What loading printed (Record lines). */
	public final String started;

	/** Boots the host once (later calls return the same host). */
	public static synchronized Host boot() {
		if (instance == null) instance = new Host();
		return instance;
	}

	private Host() {
		// Forge's part: construct the mod, register its subscribers, post the registry, setup and registration events.
		Items.f_41852_.m_5456_(); // vanilla's bootstrap, then Epic Fight (a dependency, so loaded first) with its keys
		EpicFightKeyMappings.SKILL_EDIT.m_90860_();
		var ctx = new FMLJavaModLoadingContext();
		modBus = ctx.getModEventBus();
		try {
			for (var mod : OPTIONAL.entrySet()) {
				if (Host.class.getClassLoader().getResource(mod.getValue().replace('.', '/')) == null) continue;
				ModList.LOADED.add(mod.getKey());
				AutomaticEventSubscriber.inject(mod.getKey(), Dist.CLIENT, mod.getValue(), Host.class.getClassLoader());
			}
			// The mod class is named here directly; Forge finds it by its @Mod annotation in the
			// scan data.
			Class.forName(MOD_CLASS).getConstructor(FMLJavaModLoadingContext.class).newInstance(ctx);
			AutomaticEventSubscriber.inject(MOD_ID, Dist.CLIENT, "com.bk.spellcraft", Host.class.getClassLoader());
		} catch (ReflectiveOperationException | java.io.IOException e) {
			throw new IllegalStateException("Cannot load " + MOD_CLASS + ": " + e, e.getCause() != null ? e.getCause() : e);
		}
		RegisterEvent.postAll(modBus);
		post(modBus, new net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent());
		post(modBus, new net.minecraftforge.event.entity.EntityAttributeModificationEvent());
		keys = post(modBus, new RegisterKeyMappingsEvent()).getMappings();
		overlays.putAll(post(modBus, new RegisterGuiOverlaysEvent()).getOverlays());
		post(modBus, new RegisterParticleProvidersEvent(mc.f_91061_));
		rendererProviders.putAll(post(modBus, new EntityRenderersEvent.RegisterRenderers()).getRenderers());
		post(modBus, new ModelEvent.RegisterAdditional()).getModels().forEach(mc.m_91304_()::getModel);
		post(modBus, colors);
		post(modBus, new FMLCommonSetupEvent()).runEnqueuedWork();
		post(modBus, new FMLClientSetupEvent()).runEnqueuedWork();
		ModLines.loadJei();
		AnimationManager.getInstance().registerAnimations(modBus);
		post(modBus, skills);
		post(modBus, presets);
		ItemCapabilityReloadListener.load(presets.getTypeEntry()); // Epic Fight reads the weapon data files
		// The game's part: the integrated server, its level, the player (operator), a target, and the client's view.
		server = new MinecraftServer();
		level = new ServerLevel(server);
		ServerLifecycleHooks.handleServerAboutToStart(server);
		post(bus, new RegisterCommandsEvent(dispatcher));
		player = new ServerPlayer(server, level, UUID.nameUUIDFromBytes("Player".getBytes()), "Player");
		player.m_6034_(0.5, 64, 0.5);
		level.m_8834_(player);
		player.f_8906_ = new ServerGamePacketListenerImpl(player);
		target = new Zombie(EntityType.f_20501_, level);
		target.m_6034_(0.5, 64, 6.5);
		level.m_7967_(target);
		post(bus, new PlayerEvent.PlayerLoggedInEvent(player));
		ClientLevel clientLevel = new ClientLevel(level);
		mc.m_91156_(clientLevel);
		localPlayer = new LocalPlayer(clientLevel, player);
		clientLevel.addEntity(localPlayer);
		mc.f_91074_ = localPlayer;
		Record.add("log", MOD_ID + " loaded: " + keys.size() + " key mappings, " + overlays.size() + " overlays, "
				+ presets.getTypeEntry().size() + " weapon presets");
		started = output(null);
	}

	private static <E extends Event> E post(IEventBus bus, E event) {
		bus.post(event);
		return event;
	}

	/** Runs console lines one after another and returns what each printed, in order. */
	public synchronized String run(String... lines) {
		StringBuilder out = new StringBuilder();
		for (String line : lines) out.append(runLine(line));
		return out.toString();
	}

	/** Runs one console line and returns what it printed. */
	private String runLine(String line) {
		line = line.strip();
		String error = null;
		try {
			error = act(line);
		} catch (CommandSyntaxException e) {
			error = e.getMessage();
		} catch (Exception | LinkageError | AssertionError e) {
			var at = Arrays.stream(e.getStackTrace()).filter(f -> !f.getClassName().startsWith("java.")).findFirst();
			error = "error: " + e + at.map(f -> " at " + f).orElse("");
		}
		return output(error);
	}

	private static String output(String last) {
		// Identical lines, and particles of one kind wherever they are, print once with their count.
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (String line : Record.drain()) {
			counts.merge(line.startsWith("particle: ") ? line.replaceFirst(" at .*", "") : line, 1, Integer::sum);
		}
		if (last != null) counts.merge(last, 1, Integer::sum);
		StringBuilder out = new StringBuilder();
		counts.forEach((line, n) -> out.append(line).append(n > 1 ? " x" + n : "").append('\n'));
		return out.toString();
	}

	/** A host action, or else a command; returns an error line or null. */
	private String act(String line) throws CommandSyntaxException {
		String[] w = line.split("\\s+");
		String modLine = ModLines.act(this, w); // npc and jei lines
		if (!"".equals(modLine)) return modLine;
		boolean down = w.length > 2 && w[2].equals("down");
		boolean pair = w.length > 2 && (down || w[2].equals("up"));
		switch (w[0]) {
			case "" -> { return null; }
			case "tick" -> {
				for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick();
				return null;
			}
			case "frame" -> {
				frame();
				return null;
			}
			case "look", "move", "heal", "respawn", "rejoin", "tab" -> { return PlayerLines.act(this, w); }
			case "key" -> {
				if (!pair) break;
				KeyMapping mapping = mapping(w[1]);
				InputConstants.Key key = mapping != null ? mapping.getKey() : Input.named(w[1]);
				if (key == null) return "Unknown key or key mapping: " + w[1];
				if (key.m_84873_() == -1) return mapping.m_90860_() + " is not bound (bind it: bind " + w[1] + " <key>)";
				int modifier = mapping == null ? -1 : mapping.getKeyModifier().keysym;
				if (down && modifier > 0) Input.press(this, InputConstants.Type.KEYSYM.m_84895_(modifier), true);
				Input.press(this, key, down);
				if (!down && modifier > 0) Input.press(this, InputConstants.Type.KEYSYM.m_84895_(modifier), false);
				return null;
			}
			case "click" -> {
				if (!pair || !w[1].matches("left|right|middle")) break;
				if (w.length > 4) Input.moveMouse(this, Double.parseDouble(w[3]), Double.parseDouble(w[4]));
				Input.press(this, InputConstants.Type.MOUSE.m_84895_(List.of("left", "right", "middle").indexOf(w[1])), down);
				return null;
			}
			case "mouse" -> {
				if (w.length < 3) break;
				Input.moveMouse(this, Double.parseDouble(w[1]), Double.parseDouble(w[2]));
				return null;
			}
			case "scroll" -> {
				if (w.length < 2) break;
				// An uncancelled scroll does nothing more here; the game would then change the
				// selected hotbar slot.
				if (mc.f_91080_ == null) bus.post(new InputEvent.MouseScrollingEvent(Double.parseDouble(w[1])));
				return null;
			}
			case "bind" -> {
				KeyMapping mapping = w.length > 2 ? mapping(w[1]) : null;
				InputConstants.Key key = w.length > 2 ? (w[2].equals("none") ? InputConstants.f_84822_ : Input.named(w[2])) : null;
				if (mapping == null || key == null) break;
				mapping.setKeyModifierAndCode(mapping.getKeyModifier(), key);
				KeyMapping.m_90854_();
				return null;
			}
			case "hold" -> {
				if (w.length < 3 || !w[1].matches("main|off")) break;
				ItemStack stack = item(w[2]);
				if (stack == null) return "Unknown item: " + w[2];
				player.m_21008_(w[1].equals("main") ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, stack);
				localPlayer.syncFrom(player);
				return null;
			}
			default -> {}
		}
		if (line.startsWith("/") || !Input.ACTIONS.contains(w[0])) {
			dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, new CommandSourceStack(player, 4));
			return null;
		}
		return "Usage: " + Input.USAGE;
	}

	/** A stack of the item by id (the mod's namespace when the id has none and no vanilla item has it), or null. */
	static ItemStack item(String name) {
		String id = name.contains(":") || BuiltInRegistries.f_257033_.m_7804_(new ResourceLocation(name)) ? name : MOD_ID + ":" + name;
		ResourceLocation key = new ResourceLocation(id);
		return BuiltInRegistries.f_257033_.m_7804_(key) ? new ItemStack(BuiltInRegistries.f_257033_.m_7745_(key)) : null;
	}

	/** A key mapping by full name (key.bks_spellcraft.cast) or short name (cast). */
	public KeyMapping mapping(String name) {
		for (String n : List.of(name, "key." + MOD_ID + "." + name, "key." + name, "key.epicfight." + name))
			if (KeyMapping.byName(n) != null) return KeyMapping.byName(n);
		return null;
	}

	/** One game tick: the server's, then the client's (keys handled as the game does, particles, sounds, screen). */
	public void tick() {
		// The server's half runs to completion before the client's half starts; in the game, the
		// integrated server ticks on its own thread alongside the client.
		bus.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
		List<ServerPlayer> players = List.copyOf(level.m_6907_());
		// START for every player comes before level.tick() and END after it; Forge fires each pair
		// from inside that player's own tick.
		for (ServerPlayer p : players) bus.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
		level.tick();
		for (ServerPlayer p : players) bus.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
		bus.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
		EpicFightCapabilities.tickPatches(false);
		PlayerLines.watch(this);
		localPlayer.syncFrom(player);
		bus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
		if (mc.f_91080_ == null) handleKeybinds();
		// START and END for the client player are posted back to back, with nothing between them;
		// in the game, the LocalPlayer's own tick runs between the two.
		bus.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, localPlayer));
		bus.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, localPlayer));
		mc.m_91398_();
		bus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
		EpicFightCapabilities.tickPatches(true);
	}

	/** This tick's mode switch, attack and use clicks, as the game resolves them (Forge's interaction event first). */
	private void handleKeybinds() {
		var patch = EpicFightCapabilities.getEntityPatch(localPlayer, LocalPlayerPatch.class);
		while (mc.f_91066_.f_92103_.m_90859_()) mc.f_91066_.m_92157_(mc.f_91066_.m_92176_().m_90614_()); // F5: the next camera
		while (EpicFightKeyMappings.SWITCH_MODE.m_90859_()) { // Epic Fight's own input handling
			patch.toggleMode();
			Record.add("log", "epicfight: " + patch.getPlayerMode().name().toLowerCase() + " mode");
		}
		Set<InputConstants.Key> claimed = new HashSet<>(); // buttons whose click a listener took (cancelled) this tick
		// An uncancelled attack click makes no vanilla attack here, only Epic Fight's basic attack
		// in its mode; vanilla's handling would attack or mine whatever the crosshair is on.
		while (mc.f_91066_.f_92096_.m_90859_()) {
			var event = new InputEvent.InteractionKeyMappingTriggered(0, mc.f_91066_.f_92096_, InteractionHand.MAIN_HAND);
			if (bus.post(event)) claimed.add(mc.f_91066_.f_92096_.getKey());
			else if (patch.isEpicFightMode()) patch.castSkill(SkillCategories.BASIC_ATTACK, crosshairTarget());
		}
		// An uncancelled use click does nothing more here; the game would go on to use the held
		// item, or the targeted block or entity, with that hand.
		while (mc.f_91066_.f_92095_.m_90859_())
			for (InteractionHand hand : InteractionHand.values())
				if (bus.post(new InputEvent.InteractionKeyMappingTriggered(1, mc.f_91066_.f_92095_, hand))) {
					claimed.add(mc.f_91066_.f_92095_.getKey());
					break;
				}
		// Epic Fight's skill keys share buttons with vanilla's, so it reads them held, not clicked: a press casts the skill,
		// unless the click on that shared button was taken by a listener.
		for (var skill : List.of(Map.entry(EpicFightKeyMappings.DODGE, SkillCategories.DODGE), Map.entry(EpicFightKeyMappings.GUARD,
				SkillCategories.GUARD), Map.entry(EpicFightKeyMappings.WEAPON_INNATE_SKILL, SkillCategories.WEAPON_INNATE))) {
			if (!skill.getKey().m_90857_()) skillKeysHeld.remove(skill.getKey());
			else if (skillKeysHeld.add(skill.getKey()) && patch.isEpicFightMode() && !claimed.contains(skill.getKey().getKey()))
				Record.add("log", "epicfight: " + skill.getKey().m_90860_().substring("key.epicfight.".length())
						+ (patch.castSkill(skill.getValue(), crosshairTarget()) ? "" : " refused"));
		}
	}

	/** The nearest living entity on the player's line of sight within reach (3 blocks), or null. */
	public LivingEntity crosshairTarget() {
		Vec3 eye = localPlayer.m_146892_(), end = eye.m_82549_(localPlayer.m_20154_().m_82490_(3.0D));
		LivingEntity best = null;
		for (LivingEntity e : mc.f_91073_.m_6443_(LivingEntity.class, null, e -> e.m_19879_() != localPlayer.m_19879_())) {
			var hit = e.m_20191_().m_82400_(0.3D).m_82371_(eye, end);
			if (hit.isPresent() && (best == null || hit.get().m_82557_(eye) < best.m_20238_(eye))) best = e;
		}
		return best;
	}

	/** One frame: the level render stages (entities, particles), the hands, then the HUD overlays and the open screen. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void frame() {
		float pt = 1.0F;
		boolean firstPerson = mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON;
		Camera camera = new Camera();
		camera.setup(localPlayer, !firstPerson, mc.f_91066_.m_92176_().m_90613_());
		PoseStack pose = new PoseStack();
		MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
		Vec3 cam = camera.m_90583_();
		for (Entity e : mc.f_91073_.allEntities()) {
			// Only entity types with a provider from the mod's RegisterRenderers event are drawn,
			// and none are culled; the game has renderers for every type and skips entities
			// outside the frustum.
			EntityRendererProvider<?> provider = rendererProviders.get(e.m_6095_());
			if (provider == null || e == localPlayer && firstPerson) continue;
			EntityRenderer renderer = renderers.computeIfAbsent(e.m_6095_(), t -> provider.m_174009_(new EntityRendererProvider.Context()));
			pose.m_85836_();
			pose.m_85837_(e.m_20185_() - cam.f_82479_, e.m_20186_() - cam.f_82480_, e.m_20189_() - cam.f_82481_);
			renderer.m_7392_(e, e.m_146908_(), pt, pose, buffers, 0xF000F0);
			pose.m_85849_();
		}
		buffers.m_109911_();
		// Only this stage and AFTER_PARTICLES are posted here; Forge also posts the others, such
		// as AFTER_ENTITIES and AFTER_LEVEL.
		bus.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, pose, pt, camera, new Frustum()));
		var tesselator = Tesselator.m_85913_();
		for (Map.Entry<ParticleRenderType, Queue<Particle>> queue : mc.f_91061_.f_107289_.entrySet()) {
			if (queue.getKey() == ParticleRenderType.f_107434_) continue; // NO_RENDER: the engine skips it
			queue.getKey().m_6505_(tesselator.m_85915_(), null);
			for (Particle p : queue.getValue()) p.m_5744_(tesselator.m_85915_(), camera, pt);
			queue.getKey().m_6294_(tesselator);
			tesselator.m_85914_();
		}
		bus.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, pt, camera, new Frustum()));
		buffers.m_109911_();
		if (firstPerson) for (InteractionHand hand : InteractionHand.values()) {
			var stack = localPlayer.m_21120_(hand);
			if (!bus.post(new RenderHandEvent(hand, pt)) && !stack.m_41619_()) Record.add("draw", "hand " + hand + " " + stack + PlayerLines.drawn(this, stack));
		}
		// Third person: the player's item-in-hand layer, hidden as the mod's ItemInHandLayerMixin does during a greatbow draw.
		else if (!com.bk.spellcraft.client.GreatbowCastVisual.hidesHeldItems(localPlayer, pt)) for (InteractionHand hand : InteractionHand.values()) {
			var stack = localPlayer.m_21120_(hand);
			if (!stack.m_41619_()) Record.add("draw", "held " + hand + " " + stack + PlayerLines.drawn(this, stack));
		}
		PlayerLines.facing(this);
		GuiGraphics graphics = new GuiGraphics(mc, buffers);
		var window = mc.m_91268_();
		if (!mc.f_91066_.f_92062_)
			for (IGuiOverlay overlay : overlays.values()) overlay.render(new ForgeGui(mc), graphics, pt, window.m_85445_(), window.m_85446_());
		if (mc.f_91080_ != null) mc.f_91080_.m_88315_(graphics, (int) Input.mouseX(this), (int) Input.mouseY(this), pt);
		buffers.m_109911_();
	}
}
