// Stand-in for Minecraft 1.20.1 (not shipped): the client singleton holding the client level, local player,
// options, screen, particles, sounds and renderers. The host constructs it once and ticks it with m_91398_.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;

import standin.Record;

public class Minecraft {
	private static Minecraft instance;
	public ClientLevel f_91073_;
	public LocalPlayer f_91074_;
	public Screen f_91080_;
	public final Options f_91066_ = new Options();
	public final Font f_91062_ = new Font();
	public final MouseHandler f_91067_ = new MouseHandler();
	public final ParticleEngine f_91061_ = new ParticleEngine(null, new TextureManager());
	private final Window window = new Window(854, 480, 2);
	private final SoundManager soundManager = new SoundManager();
	private final ItemRenderer itemRenderer = new ItemRenderer();
	private final ModelManager modelManager = new ModelManager();
	private final RenderBuffers renderBuffers = new RenderBuffers();

	public Minecraft() {
		instance = this;
	}

	public static Minecraft m_91087_() {
		return instance;
	}

	/** Sets the client level (also the particle engine's). */
	public void m_91156_(ClientLevel level) {
		f_91073_ = level;
		f_91061_.m_107342_(level);
	}

	/** One client tick between the host's ClientTickEvent START and END: screen, then particles and sounds unless paused. */
	public void m_91398_() {
		if (f_91080_ != null) f_91080_.m_86600_();
		if (m_91104_()) return;
		f_91061_.m_107388_();
		soundManager.tick();
	}

	/**
	 * Passing null only clears the screen; vanilla calls removed() on the old screen and opens the
	 * title screen when there is no level.
	 */
	public void m_91152_(Screen screen) {
		if (f_91080_ != null) Record.add("screen", "closed " + f_91080_.m_96636_().getString());
		f_91080_ = screen;
		if (screen == null) return;
		KeyMapping.m_90847_();
		screen.m_6575_(this, window.m_85445_(), window.m_85446_());
		Record.add("screen", "opened " + screen.m_96636_().getString());
	}

	/**
	 * Pause here depends only on the screen; vanilla also requires a single-player game that is
	 * not opened to LAN.
	 */
	public boolean m_91104_() {
		return f_91080_ != null && f_91080_.m_7043_();
	}

	public Window m_91268_() {
		return window;
	}

	public SoundManager m_91106_() {
		return soundManager;
	}

	public ItemRenderer m_91291_() {
		return itemRenderer;
	}

	public ModelManager m_91304_() {
		return modelManager;
	}

	public RenderBuffers m_91269_() {
		return renderBuffers;
	}

	/** The sprite lookup of a texture atlas (every sprite spans the whole sheet here). */
	public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
		return id -> new TextureAtlasSprite();
	}
}
