/*
 * Gives the point and direction a staff glow is emitted from, looked up by item registry id and
 * hand. The table loads once during class initialization from a bundled JSON resource with schema
 * 1, where each entry under "anchors" holds pointR, directionR, pointL and directionL arrays. Any
 * failure while loading, such as a missing resource, wrong schema or malformed vector, logs a
 * warning and leaves the table empty, so every lookup then returns EXTERNAL.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.SpellCraftMod;
import com.bk.spellcraft.staff.StaffSockets;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Per-item staff glow emitter anchors for each hand, loaded from a bundled JSON descriptor.
 * Items without an authored anchor use a fixed fallback.
 */
public final class StaffGlowAnchors {
    public record Anchor(Vec3 point, Vec3 direction) {}

    /**
     * Public anchor 0.12 units along negative Z, pointing along negative Z; no lookup in this
     * class returns it.
     */
    public static final Anchor HAND = new Anchor(
            new Vec3(0.0, 0.0, -0.12), new Vec3(0.0, 0.0, -1.0));
    /**
     * Returned for every id without an authored entry, for either hand.
     */
    private static final Anchor EXTERNAL = new Anchor(
            new Vec3(0.0, 0.0, -0.85), new Vec3(0.0, 0.0, -1.0));
    private record Pair(Anchor right, Anchor left) {}
    /**
     * Filled once during class initialization; later lookups only read it.
     */
    private static final Map<String, Pair> ANCHORS = load();

    private StaffGlowAnchors() {}

    public static Anchor forStack(ItemStack stack, boolean left) {
        // The stack's item is turned into its registry id string, which is the table key.
        return forItem(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString(), left);
    }

    /** Whether casting with these held items uses the left hand. */
    public static boolean usesLeftHand(ItemStack main, ItemStack off) {
        return StaffSockets.castsLeft(main, off);
    }

    public static Anchor forItem(String id, boolean left) {
        Pair pair = ANCHORS.get(id);
        // An unknown id returns EXTERNAL whatever the hand; a known id picks the left or right
        // anchor.
        return pair == null ? EXTERNAL : left ? pair.left : pair.right;
    }

    public static boolean hasAuthoredAnchor(String id) { return ANCHORS.containsKey(id); }
    public static int authoredCount() { return ANCHORS.size(); }

    private static Map<String, Pair> load() {
        try (InputStream input = StaffGlowAnchors.class.getResourceAsStream(
                "/assets/bks_spellcraft/staff_glow_anchors.json")) {
            if (input == null) throw new IllegalStateException("Missing staff glow anchor descriptor");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // The schema must be exactly 1; a missing "schema" field throws and ends in the catch
            // below as well.
            if (root.get("schema").getAsInt() != 1) throw new IllegalStateException("Unknown staff glow anchor schema");
            Map<String, Pair> result = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("anchors").entrySet()) {
                JsonObject value = entry.getValue().getAsJsonObject();
                // One malformed entry throws out of the loop, so the whole table is discarded
                // rather than that entry alone.
                result.put(entry.getKey(), new Pair(anchor(value, "R"), anchor(value, "L")));
            }
            // Returns an unmodifiable copy.
            return Map.copyOf(result);
        } catch (Exception failure) {
            SpellCraftMod.LOGGER.warn("Staff glow anchors unavailable; using established fallback: {}", failure.toString());
            return Map.of();
        }
    }

    private static Anchor anchor(JsonObject value, String suffix) {
        Vec3 point = vector(value.getAsJsonArray("point" + suffix));
        Vec3 direction = vector(value.getAsJsonArray("direction" + suffix));
        // A direction whose m_82556_ is below 0.5 is rejected; the stored direction is m_82541_ of
        // the parsed vector.
        if (direction.m_82556_() < 0.5) throw new IllegalArgumentException("Invalid staff direction");
        return new Anchor(point, direction.m_82541_());
    }

    private static Vec3 vector(JsonArray array) {
        // Exactly three numeric components are required; a non-numeric element throws from
        // getAsDouble.
        if (array.size() != 3) throw new IllegalArgumentException("Staff anchor must have three components");
        double x = array.get(0).getAsDouble(), y = array.get(1).getAsDouble(), z = array.get(2).getAsDouble();
        // NaN or infinite components are rejected, which falls back to an empty table.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z))
            throw new IllegalArgumentException("Non-finite staff anchor");
        return new Vec3(x, y, z);
    }
}
