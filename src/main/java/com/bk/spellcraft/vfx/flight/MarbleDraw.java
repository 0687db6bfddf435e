/*
 * Client-side drawing of spell bodies in four forms. figure writes a six-sided double cone as
 * solid quads over a white sprite tinted by vertex colour. halo and ribbon write textured glow
 * quads, choosing one of four texture frames by a 0..3 index. ghost spawns flight particles
 * instead of drawing. ribbon takes world positions plus the camera position and writes
 * camera-relative vertices, while halo and figure work in the space of the given pose.
 */
package com.bk.spellcraft.vfx.flight;

import com.bk.spellcraft.vfx.client.VfxDraw;
import com.bk.spellcraft.vfx.client.VfxRenderTypes;
import com.bk.spellcraft.vfx.flight.FlightParticle.Course;
import com.bk.spellcraft.vfx.flight.FlightParticle.Fade;
import com.bk.spellcraft.vfx.flight.FlightParticle.Mode;
import com.bk.spellcraft.vfx.flight.FlightParticles.Sheet;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws spell bodies: the marble figure, its halo, a casting ribbon, and the ghost a body leaves
 * when it vanishes.
 */
@OnlyIn(Dist.CLIENT)
public final class MarbleDraw {
    /** Four halo frames side by side. */
    private static final ResourceLocation HALO = new ResourceLocation("bks_spellcraft", "textures/vfx/flight/halo.png");
    /** Four ribbon frames stacked; v runs from the live end to the tail within a frame. */
    private static final ResourceLocation RIBBON = new ResourceLocation("bks_spellcraft", "textures/vfx/flight/ribbon.png");
    /** The figure is vertex-coloured over a plain white block sprite. */
    private static final ResourceLocation WHITE = new ResourceLocation("block/white_concrete");
    private static final int FULL_BRIGHT = 15728880;
    private static final Vec3 UP = new Vec3(0, 1, 0);

    private MarbleDraw() {}

    /** The afterimage of a vanished body: a flash where it was and fading motes along its recent path. */
    public static void ghost(FlightSpec spec, List<Vec3> history, Vec3 at) {
        // The school's colour stops 4 and 3 tint the flash and the motes.
        int[] c = spec.school().stops;
        // The flash is 1.4 times the scaled body length and lasts 6 ticks at the point of
        // vanishing.
        Flight.spawn(Sheet.GLOW, at, Vec3.f_82478_, spec.bodyL() * spec.size() * 1.4F, 6, Course.NONE, Fade.LINEAR,
                Mode.BILLBOARD, UP, c[4]);
        // When Flight.halved is set, every other history point is skipped, halving the motes.
        int step = Flight.halved.getAsBoolean() ? 2 : 1;
        for (int i = 0; i < history.size(); i += step) {
            // Newest first: the motes shrink and fade sooner toward the tail.
            float f = 1.0F - (float) i / history.size();
            Flight.spawn(Sheet.GLOW, history.get(i), Vec3.f_82478_, 0.05F + spec.rw() * 2.0F * spec.size() * f,
                    4 + Math.round(6 * f), Course.NONE, Fade.LINEAR, Mode.BILLBOARD, UP, c[3]);
        }
    }

    /**
     * A camera-facing ribbon through {@code path} (world positions, newest first; the pose is
     * camera-relative), widest and brightest at the live end.
     */
    public static void ribbon(PoseStack pose, MultiBufferSource buffers, School school, List<Vec3> path, Vec3 camera,
            float width, int frame, float alpha) {
        int n = path.size();
        // A ribbon needs at least two points to form a segment.
        if (n < 2) return;
        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer consumer = buffers.m_6299_(VfxRenderTypes.glow(RIBBON));
        int rgb = school.stops[3];
        Vec3[] at = new Vec3[n], side = new Vec3[n];
        float[] f = new float[n];
        for (int i = 0; i < n; i++) {
            // The tangent comes from the neighbours on each side, and is one-sided at both ends.
            Vec3 tangent = path.get(Math.min(i + 1, n - 1)).m_82546_(path.get(Math.max(i - 1, 0)));
            // Crossing the tangent with the direction to the camera gives a sideways vector that
            // turns the ribbon toward the viewer; when the two are parallel, world up is used.
            Vec3 s = tangent.m_82537_(camera.m_82546_(path.get(i)));
            s = s.m_82556_() < 1.0E-10 ? UP : s.m_82541_();
            // f is 1 at the live end and 0 at the tail; the width runs from full down to 35 %, and
            // the alpha down to zero.
            f[i] = 1.0F - (float) i / (n - 1);
            side[i] = s.m_82490_(width * 0.5F * (0.35F + 0.65F * f[i]));
            // Points are moved into camera-relative space to match the pose.
            at[i] = path.get(i).m_82546_(camera);
        }
        for (int i = 0; i < n - 1; i++) {
            // Each frame fills a quarter of the texture height, and v walks that quarter from the
            // live end to the tail; frame 2 maps the live end to 0.5 and the tail to 0.75.
            float v0 = (frame + 1.0F - f[i]) / 4.0F, v1 = (frame + 1.0F - f[i + 1]) / 4.0F;
            // Each segment is one quad joining the edges at points i and i + 1.
            corner(consumer, matrix, at[i].m_82546_(side[i]), 0.0F, v0, rgb, alpha * f[i]);
            corner(consumer, matrix, at[i].m_82549_(side[i]), 1.0F, v0, rgb, alpha * f[i]);
            corner(consumer, matrix, at[i + 1].m_82549_(side[i + 1]), 1.0F, v1, rgb, alpha * f[i + 1]);
            corner(consumer, matrix, at[i + 1].m_82546_(side[i + 1]), 0.0F, v1, rgb, alpha * f[i + 1]);
        }
    }

    /** A screen-facing halo {@code size} across at {@code offset} in the pose, frame 0..3. */
    public static void halo(PoseStack pose, MultiBufferSource buffers, School school, Vec3 offset, float size,
            int frame, float alpha) {
        Matrix4f matrix = pose.m_85850_().m_252922_();
        // Undoing the pose's rotation gives the local directions of screen right and up.
        Matrix3f undo = new Matrix3f(matrix).invert();
        // Scaled to half the size so the quad spans size across.
        Vector3f right = undo.transform(new Vector3f(1, 0, 0)).normalize(size * 0.5F);
        Vector3f up = undo.transform(new Vector3f(0, 1, 0)).normalize(size * 0.5F);
        VertexConsumer consumer = buffers.m_6299_(VfxRenderTypes.glow(HALO));
        int rgb = school.stops[3];
        // Frames sit side by side, each a quarter of the texture width.
        float u0 = frame / 4.0F, u1 = (frame + 1) / 4.0F;
        Vec3 r = new Vec3(right.x, right.y, right.z), u = new Vec3(up.x, up.y, up.z);
        corner(consumer, matrix, offset.m_82546_(r).m_82546_(u), u0, 1.0F, rgb, alpha);
        corner(consumer, matrix, offset.m_82546_(r).m_82549_(u), u0, 0.0F, rgb, alpha);
        corner(consumer, matrix, offset.m_82549_(r).m_82549_(u), u1, 0.0F, rgb, alpha);
        corner(consumer, matrix, offset.m_82549_(r).m_82546_(u), u1, 1.0F, rgb, alpha);
    }

    private static void corner(VertexConsumer consumer, Matrix4f matrix, Vec3 p, float u, float v, int rgb, float alpha) {
        VfxDraw.vertex(consumer, matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_, u, v, rgb, alpha);
    }

    /**
     * The body as a faceted spindle at the pose origin along {@code direction}: {@code length}
     * long with its nose stretched by {@code sx}, rolled {@code roll} radians, girth grown by
     * {@code swell}; {@code time} makes it shimmer. Marbles are round, the other figures slender.
     * Written as solid block-format quads.
     */
    public static void figure(PoseStack pose, VertexConsumer consumer, School school, FlightSpec.Figure figure,
            float length, float sx, float roll, Vec3 direction, float time, float swell, float alpha) {
        // A near-zero direction falls back to +Z.
        Vec3 d = direction.m_82556_() < 1.0E-8 ? new Vec3(0, 0, 1) : direction.m_82541_();
        Vec3[] b = Flight.basis(d);
        // Ring radius: a marble of length 1 with no swell gets 0.32 and other figures 0.12, each
        // grown by 1 + swell.
        float girth = length * (figure == FlightSpec.Figure.MARBLE ? 0.32F : 0.12F) * (1.0F + swell);
        // Nose and tail sit half a length either side of the origin; sx stretches only the nose.
        Vec3 nose = d.m_82490_(length * 0.5F * sx), tail = d.m_82490_(-length * 0.5F);
        Vec3[] ring = new Vec3[6];
        for (int k = 0; k < 6; k++) {
            // Six ring points, 60 degrees apart and offset by roll, in the plane of the first two
            // vectors from Flight.basis.
            double a = roll + Math.PI * 2.0 * k / 6;
            ring[k] = b[0].m_82490_(Math.cos(a) * girth).m_82549_(b[1].m_82490_(Math.sin(a) * girth));
        }
        // Brightness shimmers between 0.7 and 1.0.
        float shimmer = 0.85F + 0.15F * (float) Math.sin(time);
        TextureAtlasSprite white = Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_).apply(WHITE);
        // Every vertex samples the centre of the white sprite, so the vertex colour alone sets the
        // tint.
        float u = (white.m_118409_() + white.m_118410_()) * 0.5F, v = (white.m_118411_() + white.m_118412_()) * 0.5F;
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Matrix3f normals = pose.m_85850_().m_252943_();
        for (int k = 0; k < 6; k++) {
            Vec3 r0 = ring[k], r1 = ring[(k + 1) % 6];
            // Twelve triangles: six nose faces in stop 4 and six tail faces in stop 3 with the
            // ring order reversed; face corrects the winding either way.
            face(consumer, matrix, normals, nose, r0, r1, school.stops[4], shimmer, alpha, u, v);
            face(consumer, matrix, normals, tail, r1, r0, school.stops[3], shimmer, alpha, u, v);
        }
    }

    /** One outward-facing triangle written as a quad with its last corner repeated. */
    private static void face(VertexConsumer consumer, Matrix4f matrix, Matrix3f normals, Vec3 a, Vec3 b, Vec3 c,
            int rgb, float shade, float alpha, float u, float v) {
        // The normal is the cross product of two edges of the triangle.
        Vec3 n = b.m_82546_(a).m_82537_(c.m_82546_(a));
        // The spindle is centred on the origin, so outward means away from it.
        if (n.m_82526_(a.m_82549_(b).m_82549_(c)) < 0) {
            Vec3 t = b;
            b = c;
            c = t;
            n = n.m_82490_(-1);
        }
        // A degenerate triangle gets world up as its normal instead of a zero vector.
        n = n.m_82556_() < 1.0E-12 ? UP : n.m_82541_();
        // Channels are unpacked from 0xRRGGBB and darkened by the shimmer.
        float red = (rgb >> 16 & 255) / 255.0F * shade, green = (rgb >> 8 & 255) / 255.0F * shade,
                blue = (rgb & 255) / 255.0F * shade;
        // The last corner is written twice because the consumer takes quads.
        for (Vec3 p : new Vec3[] {a, b, c, c}) {
            consumer.m_252986_(matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                    .m_85950_(red, green, blue, alpha).m_7421_(u, v).m_85969_(FULL_BRIGHT)
                    .m_252939_(normals, (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_).m_5752_();
        }
    }
}
