// Stand-in for Epic Fight 20.x (not shipped): Epic Fight's state of one living entity (animator, motion, model yaw).
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import standin.Record;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Armatures;

public abstract class LivingEntityPatch<T extends LivingEntity> {
	protected final T original;
	protected final Animator animator;
	public LivingMotion currentLivingMotion = LivingMotions.IDLE;
	/** The entity this one last attacked through Epic Fight (there is no mob AI here to pick one). */
	protected LivingEntity target;
	private boolean useModelYRot;
	private float modelYRot;
	private Vec3 lastPosition;
	private int stunTicks;

	protected LivingEntityPatch(T original) {
		this.original = original;
		this.animator = createAnimator();
	}

	/** Layered by default: entities other than the player are the same objects in the client view, whose visuals read layers. */
	protected Animator createAnimator() {
		return new ClientAnimator(this);
	}

	public T getOriginal() {
		return original;
	}

	public boolean isLogicalClient() {
		return original.m_9236_().m_5776_();
	}

	public Animator getAnimator() {
		return animator;
	}

	public ClientAnimator getClientAnimator() {
		return animator instanceof ClientAnimator clientAnimator ? clientAnimator : null;
	}

	public Armature getArmature() {
		// Every patch here gets the biped armature, while Epic Fight gives each entity type its
		// own armature.
		return Armatures.BIPED.get();
	}

	public EntityState getEntityState() {
		return animator.getEntityState();
	}

	/** Stunned while a stun's ticks last (no hurt animation is played here). */
	public boolean isStunned() {
		return stunTicks > 0;
	}

	/** Stuns for the ticks given, unless a longer stun still runs. */
	public void stun(int ticks) {
		stunTicks = Math.max(stunTicks, ticks);
	}

	public LivingEntity getTarget() {
		return target;
	}

	/** The model's yaw: the set model yaw while one is set, else the body yaw. */
	public float getYRot() {
		return useModelYRot ? modelYRot : original.f_20883_;
	}

	public void setModelYRot(float yaw, boolean sendPacket) {
		useModelYRot = true;
		modelYRot = yaw;
	}

	public void disableModelYRot(boolean sendPacket) {
		useModelYRot = false;
	}

	/** Turns model space (facing -Z) by the model yaw; callers add the entity's position and a 180° turn. */
	public OpenMatrix4f getModelMatrix(float partialTicks) {
		return new OpenMatrix4f().rotateDeg(-getYRot(), Vec3f.Y_AXIS);
	}

	/** Plays here and on this entity's client-side patch, if it has a separate one. */
	public void playAnimationSynchronized(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
		Record.add("anim", label() + " " + animation.registryName());
		animator.playAnimation(animation, transitionTimeModifier);
		LivingEntityPatch<?> twin = clientTwin();
		if (twin != null) twin.animator.playAnimation(animation, transitionTimeModifier);
	}

	public void stopPlaying(AssetAccessor<? extends DynamicAnimation> animation) {
		animator.stopPlaying(animation);
		LivingEntityPatch<?> twin = clientTwin();
		if (twin != null) twin.animator.stopPlaying(animation);
	}

	/** The separate client-side patch that mirrors this one's animations (Epic Fight syncs it by packets). */
	protected LivingEntityPatch<?> clientTwin() {
		return null;
	}

	/** Updates the living motion from the horizontal movement (unless an animation freezes it), then advances the animator. */
	public void tick() {
		Vec3 position = original.m_20182_();
		if (lastPosition != null && getEntityState().updateLivingMotion()) {
			double dx = position.f_82479_ - lastPosition.f_82479_, dz = position.f_82481_ - lastPosition.f_82481_;
			currentLivingMotion = dx * dx + dz * dz < 1.0E-4 ? LivingMotions.IDLE : original.m_20142_() ? LivingMotions.RUN : LivingMotions.WALK;
		}
		lastPosition = position;
		if (stunTicks > 0) stunTicks--;
		animator.tick();
	}

	protected String label() {
		return original.getClass().getSimpleName() + "#" + original.m_19879_();
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + label() + "]";
	}
}
