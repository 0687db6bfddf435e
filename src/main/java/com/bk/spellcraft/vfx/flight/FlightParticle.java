/*
 * Client particle that draws one sprite quad per frame. Each tick it moves without collision,
 * using a pull and a drag chosen by its course. The tick saves the last position and roll so the
 * draw can interpolate both by the partial tick. The draw turns the life fraction into size, alpha
 * and a sprite index, then builds two half-edge vectors for the chosen mode. It emits the quad's
 * four corners through corner. The course also picks the render type: smoke and cloud use the
 * shared translucent type, and every other course uses the inherited constant.
 */
package com.bk.spellcraft.vfx.flight;

import com.bk.spellcraft.client.LocalParticleVisibility;
import com.bk.spellcraft.client.TranslucentParticleRenderType;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A spell particle: a sprite quad that moves along a {@link Course}, fades by a {@link Fade} and
 * faces the camera or lies flat ({@link Mode}). Glowing ones are queued as NO_RENDER and drawn by
 * SpellParticlePass; smoke and cloud go through the shared translucent no-depth-write type.
 */
@OnlyIn(Dist.CLIENT)
public class FlightParticle extends Particle {
    /** How the particle moves and grows over its life. */
    public enum Course { NONE, GEYSER, CHIP, SMOKE, CLOUD, RING }

    /** How its alpha falls over its life. */
    public enum Fade { LATE, LINEAR }

    /** BILLBOARD faces the camera, FLAT lies across {@code up}, STREAK stretches along its motion. */
    public enum Mode { BILLBOARD, FLAT, STREAK }

    private static final int FULL_BRIGHT = 15728880;

    private final SpriteSet sprites;
    private final int frames;
    private final float scale;
    private final Course course;
    private final Fade fade;
    private final Mode mode;
    private final Vector3f up;
    private final float spin;
    private float roll, oRoll;

    /**
     * @param frames sprite steps over the life (1 keeps the first sprite)
     * @param roll   starting rotation in the quad's plane, radians
     * @param spin   rotation per tick, radians
     */
    public FlightParticle(ClientLevel level, SpriteSet sprites, int frames, Vec3 pos, Vec3 velocity, float scale,
            int life, Course course, Fade fade, Mode mode, Vec3 up, float roll, float spin) {
        super(level, pos.f_82479_, pos.f_82480_, pos.f_82481_);
        this.sprites = sprites;
        // Clamped to at least 1 so the sprite pick in the draw always has a valid index and a step
        // count of at least 1.
        this.frames = Math.max(1, frames);
        this.scale = scale;
        this.course = course;
        this.fade = fade;
        this.mode = mode;
        // Normalised once so the FLAT basis and its rotation axis are unit length.
        this.up = new Vector3f((float) up.f_82479_, (float) up.f_82480_, (float) up.f_82481_).normalize();
        // Previous and current roll start equal, so the first frame draws exactly the given roll.
        this.roll = this.oRoll = roll;
        this.spin = spin;
        this.f_107215_ = velocity.f_82479_;
        this.f_107216_ = velocity.f_82480_;
        this.f_107217_ = velocity.f_82481_;
        this.f_107221_ = this.f_107222_ = scale;
        m_107264_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // At least one tick, because the draw divides the age by this lifetime.
        m_107257_(Math.max(1, life));
    }

    @Override
    public void m_5989_() {
        // Previous position and roll are saved before anything changes; the draw interpolates from
        // them to the current values by the partial tick.
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        oRoll = roll;
        // The age is compared before it is incremented, so a life of 12 moves on 12 updates and is
        // removed on the 13th.
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        roll += spin;
        // Moves without block collision; each course has its own pull and drag.
        double drag = switch (course) {
            case NONE, RING -> 0.90;
            case GEYSER -> 0.92;
            case CHIP -> 0.96;
            case SMOKE -> 0.85;
            case CLOUD -> 0.80;
        };
        // The pull is added before the move, so it already shifts the position on the tick it is
        // applied.
        if (course == Course.GEYSER) f_107216_ += 0.02;
        else if (course == Course.CHIP) f_107216_ -= 0.04;
        else if (course == Course.SMOKE) f_107216_ += 0.004;
        m_107264_(f_107212_ + f_107215_, f_107213_ + f_107216_, f_107214_ + f_107217_);
        f_107215_ *= drag;
        f_107216_ *= drag;
        f_107217_ *= drag;
    }

    /** Size factor at life fraction t. */
    private float growth(float t) {
        // RING at t = 0.5 gives 0.15 + 0.85 × 0.75 ≈ 0.79; GEYSER shrinks to 0.6 of its size by
        // the end.
        return switch (course) {
            case SMOKE -> 1.0F + 0.6F * t;
            case CLOUD -> 1.0F + 0.3F * t;
            case GEYSER -> 1.0F - 0.4F * t;
            // Eases out from 15 % to full size.
            case RING -> 0.15F + 0.85F * (1.0F - (1.0F - t) * (1.0F - t));
            default -> 1.0F;
        };
    }

    /** Alpha factor at life fraction t. */
    private float fade(float t) {
        return switch (fade) {
            // LATE holds full alpha for the first 60 % of life, then falls linearly to 0; at t =
            // 0.8 it is 1 − 0.2 / 0.4 = 0.5.
            case LATE -> t < 0.6F ? 1.0F : 1.0F - (t - 0.6F) / 0.4F;
            case LINEAR -> 1.0F - t;
        };
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
        // Clamped to 0..1 so size, alpha and the sprite index stay in range.
        float t = Mth.m_14036_((f_107224_ + partialTick) / f_107225_, 0.0F, 1.0F);
        double x = Mth.m_14139_(partialTick, f_107209_, f_107212_);
        double y = Mth.m_14139_(partialTick, f_107210_, f_107213_);
        double z = Mth.m_14139_(partialTick, f_107211_, f_107214_);
        // Both edge vectors are scaled by this half length, so the quad spans scale × growth.
        float half = 0.5F * scale * growth(t);
        // Particles between a third-person camera and the local player's body fade out.
        float alpha = f_107230_ * fade(t) * LocalParticleVisibility.factor(camera, partialTick, x, y, z, half);
        // Nothing is written for an invisible or zero-sized quad.
        if (alpha <= 0.0F || half <= 0.0F) return;
        Vec3 eye = camera.m_90583_();
        // The quad is built around the camera position, so its vertices are written
        // camera-relative.
        Vector3f centre = new Vector3f((float) (x - eye.f_82479_), (float) (y - eye.f_82480_), (float) (z - eye.f_82481_));
        float angle = Mth.m_14179_(partialTick, oRoll, roll);
        Vector3f a, b;
        if (mode == Mode.FLAT) {
            // FLAT crosses a helper axis that is not parallel to up (X when up is near vertical,
            // else Y) with up, giving a unit edge in the plane across up. b = up × a completes
            // that plane, and both edges then turn about up by the roll.
            a = new Vector3f(Math.abs(up.y) > 0.9F ? 1.0F : 0.0F, Math.abs(up.y) > 0.9F ? 0.0F : 1.0F, 0.0F)
                    .cross(up).normalize();
            b = new Vector3f(up).cross(a);
            Quaternionf turn = new Quaternionf().rotateAxis(angle, up);
            turn.transform(a);
            turn.transform(b);
        } else if (mode == Mode.STREAK && f_107215_ * f_107215_ + f_107216_ * f_107216_ + f_107217_ * f_107217_ > 1.0E-6) {
            // Long side along the motion, a quarter as wide; the longer the faster.
            Vector3f along = new Vector3f((float) f_107215_, (float) f_107216_, (float) f_107217_);
            // This branch is only reached above a speed of 0.001 per tick; slower STREAK particles
            // fall through to the billboard branch.
            float speed = along.length();
            // The long half-edge grows with speed; at 0.5 blocks per tick it is 1 + 2 = 3 times
            // the half size.
            a = new Vector3f(along).div(speed).mul(1.0F + 4.0F * speed);
            // This edge is perpendicular to both the motion and the line of sight, so the streak
            // shows its width to the camera. When those two are parallel, world up crossed with
            // the motion is used instead.
            b = new Vector3f(along).cross(centre);
            if (b.lengthSquared() < 1.0E-8F) b.set(0.0F, 1.0F, 0.0F).cross(along);
            b.normalize().mul(0.25F);
        } else {
            // Used for BILLBOARD, and for STREAK when nearly still: the camera rotation maps local
            // X and Y to screen right and up, after a turn about the view axis by the roll.
            Quaternionf view = camera.m_253121_();
            if (angle != 0.0F) view = new Quaternionf(view).rotateZ(angle);
            a = view.transform(new Vector3f(1.0F, 0.0F, 0.0F));
            b = view.transform(new Vector3f(0.0F, 1.0F, 0.0F));
        }
        a.mul(half);
        b.mul(half);
        // With 4 frames, t = 0.6 gives index min(3, 2) = 2 out of 3 steps; with 1 frame the index
        // stays 0.
        TextureAtlasSprite sprite = sprites.m_5819_(Math.min(frames - 1, (int) (t * frames)), Math.max(1, frames - 1));
        float u0 = sprite.m_118409_(), u1 = sprite.m_118410_(), v0 = sprite.m_118411_(), v1 = sprite.m_118412_();
        // Corners go (−a,−b), (−a,+b), (+a,+b), (+a,−b), with the u range swapped so u1 sits on
        // the −a side.
        corner(consumer, centre, a, b, -1, -1, u1, v1, alpha);
        corner(consumer, centre, a, b, -1, 1, u1, v0, alpha);
        corner(consumer, centre, a, b, 1, 1, u0, v0, alpha);
        corner(consumer, centre, a, b, 1, -1, u0, v1, alpha);
    }

    private void corner(VertexConsumer consumer, Vector3f centre, Vector3f a, Vector3f b, float sa, float sb,
            float u, float v, float alpha) {
        // Each corner is centre + a·sa + b·sb, with the inherited colour fields, the computed
        // alpha and the same constant light value on every vertex.
        consumer.m_5483_(centre.x + a.x * sa + b.x * sb, centre.y + a.y * sa + b.y * sb, centre.z + a.z * sa + b.z * sb)
                .m_7421_(u, v).m_85950_(f_107227_, f_107228_, f_107229_, alpha).m_85969_(FULL_BRIGHT).m_5752_();
    }

    @Override
    public ParticleRenderType m_7556_() {
        // Only smoke and cloud use the shared translucent type; every other course returns the
        // inherited f_107434_ constant.
        return course == Course.SMOKE || course == Course.CLOUD
                ? TranslucentParticleRenderType.TYPE : ParticleRenderType.f_107434_;
    }
}
