// Stand-in for Epic Fight 20.x (not shipped): 4x4 matrix (column vectors) backed by JOML; mutators return this.
package yesman.epicfight.api.utils.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class OpenMatrix4f {
	private final Matrix4f m;

	public OpenMatrix4f() {
		this(new Matrix4f());
	}

	private OpenMatrix4f(Matrix4f m) {
		this.m = m;
	}

	public static OpenMatrix4f createTranslation(float x, float y, float z) {
		return new OpenMatrix4f(new Matrix4f().translation(x, y, z));
	}

	/** this = this × rotation(degrees about axis). */
	public OpenMatrix4f rotateDeg(float degrees, Vec3f axis) {
		m.rotate((float) Math.toRadians(degrees), axis.x, axis.y, axis.z);
		return this;
	}

	/** this = this × other. */
	public OpenMatrix4f mulBack(OpenMatrix4f other) {
		m.mul(other.m);
		return this;
	}

	/** this = other × this. */
	public OpenMatrix4f mulFront(OpenMatrix4f other) {
		m.mulLocal(other.m);
		return this;
	}

	public OpenMatrix4f copy() {
		return new OpenMatrix4f(new Matrix4f(m));
	}

	/** The point transformed by the matrix (w = 1). */
	public static Vec3 transform(OpenMatrix4f matrix, Vec3 point) {
		Vector3f v = matrix.m.transformPosition(new Vector3f((float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_));
		return new Vec3(v.x, v.y, v.z);
	}

	public String toString() {
		return m.toString();
	}
}
