// Stand-in for Minecraft 1.20.1 (not shipped): plays (records) sounds and ticks the tickable ones each client
// tick until they stop; start and stop are recorded as "sound: ..." lines.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

import standin.Record;

public class SoundManager {
	private final List<TickableSoundInstance> ticking = new ArrayList<>();

	public void m_120367_(SoundInstance sound) {
		Record.add("sound", String.format(Locale.ROOT, "%s at %.1f,%.1f,%.1f volume %.2f%s", sound.m_7904_(),
				sound.m_7772_(), sound.m_7780_(), sound.m_7778_(), sound.m_7769_(), sound.m_7775_() ? " (loop)" : ""));
		if (sound instanceof TickableSoundInstance t && !t.m_7801_()) ticking.add(t);
	}

	public void m_120399_(SoundInstance sound) {
		// Only a ticking sound is tracked, so stopping a plain sound records nothing; Minecraft
		// stops any playing sound.
		if (ticking.remove(sound)) Record.add("sound", "stopped " + sound.m_7904_());
	}

	/** Stand-in for the sound engine's tick: the host calls it once per unpaused client tick (Minecraft.m_91398_ does). */
	public void tick() {
		for (TickableSoundInstance sound : List.copyOf(ticking)) {
			if (!sound.m_7801_()) sound.m_7788_();
			if (sound.m_7801_()) m_120399_(sound);
		}
	}
}
