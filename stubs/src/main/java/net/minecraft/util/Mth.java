// Stand-in for Minecraft 1.20.1 (not shipped): maths helpers.
package net.minecraft.util;

public final class Mth {
	private Mth() {}

	public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
	public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
	public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
	/**
	 * Sine and cosine use exact Math calls here, unlike the game's lookup table, so results can
	 * differ slightly.
	 */
	public static float m_14031_(float a) { return (float) Math.sin(a); }
	public static float m_14089_(float a) { return (float) Math.cos(a); }
	public static int m_14107_(double v) { return (int) Math.floor(v); }
	public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
	public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
}
