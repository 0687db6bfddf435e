// Stand-in for Minecraft 1.20.1 (not shipped): immutable 3D vector with real maths.
package net.minecraft.world.phys;

public class Vec3 {
	public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
	public final double f_82479_, f_82480_, f_82481_;

	public Vec3(double x, double y, double z) {
		f_82479_ = x;
		f_82480_ = y;
		f_82481_ = z;
	}

	/** directionFromRotation(xRot, yRot) in degrees. */
	public static Vec3 m_82498_(float pitch, float yaw) {
		// Uses exact double trigonometry, while Minecraft uses its float sine table, so results
		// differ slightly.
		double p = Math.toRadians(pitch), y = Math.toRadians(yaw), h = Math.cos(p);
		return new Vec3(-Math.sin(y) * h, -Math.sin(p), Math.cos(y) * h);
	}

	public Vec3 m_82520_(double x, double y, double z) { return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z); }
	public Vec3 m_82549_(Vec3 v) { return m_82520_(v.f_82479_, v.f_82480_, v.f_82481_); }
	public Vec3 m_82546_(Vec3 v) { return m_82520_(-v.f_82479_, -v.f_82480_, -v.f_82481_); }
	public Vec3 m_82490_(double s) { return m_82542_(s, s, s); }
	public Vec3 m_82542_(double x, double y, double z) { return new Vec3(f_82479_ * x, f_82480_ * y, f_82481_ * z); }
	public double m_82526_(Vec3 v) { return f_82479_ * v.f_82479_ + f_82480_ * v.f_82480_ + f_82481_ * v.f_82481_; }
	public double m_82556_() { return m_82526_(this); }
	public double m_82553_() { return Math.sqrt(m_82556_()); }
	public double m_165925_() { return f_82479_ * f_82479_ + f_82481_ * f_82481_; }
	public double m_82557_(Vec3 v) { return m_82546_(v).m_82556_(); }
	public double m_82554_(Vec3 v) { return Math.sqrt(m_82557_(v)); }

	public Vec3 m_82541_() {
		double l = m_82553_();
		return l < 1.0E-4 ? f_82478_ : new Vec3(f_82479_ / l, f_82480_ / l, f_82481_ / l);
	}

	public Vec3 m_82537_(Vec3 v) {
		return new Vec3(f_82480_ * v.f_82481_ - f_82481_ * v.f_82480_, f_82481_ * v.f_82479_ - f_82479_ * v.f_82481_,
				f_82479_ * v.f_82480_ - f_82480_ * v.f_82479_);
	}

	public Vec3 m_165921_(Vec3 to, double t) {
		return new Vec3(f_82479_ + (to.f_82479_ - f_82479_) * t, f_82480_ + (to.f_82480_ - f_82480_) * t,
				f_82481_ + (to.f_82481_ - f_82481_) * t);
	}

	@Override public boolean equals(Object o) {
		// Compares with ==, so 0.0 equals -0.0 and NaN never matches, unlike Minecraft, which
		// compares with Double.compare.
		return o instanceof Vec3 v && v.f_82479_ == f_82479_ && v.f_82480_ == f_82480_ && v.f_82481_ == f_82481_;
	}

	@Override public int hashCode() { return java.util.Objects.hash(f_82479_, f_82480_, f_82481_); }
	@Override public String toString() { return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")"; }
}
