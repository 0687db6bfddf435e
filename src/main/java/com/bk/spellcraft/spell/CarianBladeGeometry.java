/*
 * Loads blade outlines once, during class initialisation, from a bundled JSON resource into an
 * immutable map keyed by blade size and hand. It also builds a per-tick coordinate frame on the
 * caster's tool joint. frame samples AnimatedCastPoint at the origin and at three unit points, and
 * Frame.point then places blade points in that frame.
 */
package com.bk.spellcraft.spell;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Carian blade geometry loaded from the bundled JSON resource. */
public final class CarianBladeGeometry {
    public record Frame(Vec3 origin, Vec3 x, Vec3 y, Vec3 z) {
        /**
         * A linear combination of the axes: p = (0, 2, 0) gives origin + 2·y. The axes are not
         * normalised, so any joint scaling carries through.
         */
        public Vec3 point(Vec3 p) {
            return origin.m_82549_(x.m_82490_(p.f_82479_)).m_82549_(y.m_82490_(p.f_82480_))
                    .m_82549_(z.m_82490_(p.f_82481_));
        }
    }
    public record Blade(List<Vec3> points, double padding) {}
    private static final Map<String, Blade> BLADES = load();
    private CarianBladeGeometry() {}
    private static Map<String, Blade> load() {
        try (var in = CarianBladeGeometry.class.getResourceAsStream(
                "/assets/bks_spellcraft/carian_blade_geometry.json")) {
            // A missing resource, like an IOException, fails class initialisation, so every later
            // use of this class fails too.
            if (in == null) throw new IllegalStateException("Missing reviewed Carian geometry");
            var json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            var result = new HashMap<String, Blade>();
            // Expected shape: blades maps each key to an object holding a points array of [x, y,
            // z] triples and a numeric padding; only the first three values of each point are
            // read.
            json.getAsJsonObject("blades").entrySet().forEach(entry -> {
                var data = entry.getValue().getAsJsonObject();
                var points = new ArrayList<Vec3>();
                data.getAsJsonArray("points").forEach(point -> {
                    var coordinates = point.getAsJsonArray();
                    points.add(new Vec3(coordinates.get(0).getAsDouble(),
                            coordinates.get(1).getAsDouble(), coordinates.get(2).getAsDouble()));
                });
                result.put(entry.getKey(), new Blade(List.copyOf(points), data.get("padding").getAsDouble()));
            });
            return Map.copyOf(result);
        } catch (IOException error) { throw new IllegalStateException(error); }
    }
    public static Blade blade(boolean great, Spell.CastHand hand) {
        // Keys are greatsword_64 or sword_32 plus /left or /right; a key absent from the JSON
        // returns null.
        return BLADES.get((great ? "greatsword_64" : "sword_32")
                + (hand == Spell.CastHand.LEFT ? "/left" : "/right"));
    }

    public static Optional<Frame> frame(LivingEntity entity, Spell.CastHand hand, float partial) {
        var o = AnimatedCastPoint.of(entity, hand, Vec3.f_82478_, partial);
        var x = AnimatedCastPoint.of(entity, hand, new Vec3(1, 0, 0), partial);
        var y = AnimatedCastPoint.of(entity, hand, new Vec3(0, 1, 0), partial);
        var z = AnimatedCastPoint.of(entity, hand, new Vec3(0, 0, 1), partial);
        // All four samples must succeed; each axis is its unit point minus the origin.
        if (o.isEmpty() || x.isEmpty() || y.isEmpty() || z.isEmpty()) return Optional.empty();
        return Optional.of(new Frame(o.get(), x.get().m_82546_(o.get()),
                y.get().m_82546_(o.get()), z.get().m_82546_(o.get())));
    }
}
