/*
 * Loads the page spell table from a JSON resource once, when the class initialises, into an
 * unmodifiable map keyed by page name. Each row wraps its JSON object: Sub supplies number reads
 * with fallbacks, and Row adds named accessors and builds its FlightSpec in the constructor.
 * Because every spec is built while loading, a bad enum name in any row fails class
 * initialisation. overlay derives a variant row by laying a nested group over a copy of the data,
 * and leaves the loaded row as it was.
 */
package com.bk.spellcraft.vfx.flight;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The page rows: one row of data per page spell (path, count, flight ticks and look), loaded
 * once from {@code assets/bks_spellcraft/page_spells.json}. A missing key reads its default.
 */
public final class PageSpells {
    private static final Map<String, Row> ROWS = load();

    private PageSpells() {}

    private static Map<String, Row> load() {
        // An IOException is rethrown unchecked; raised from the static initialiser, it leaves the
        // class unusable instead of yielding an empty table.
        try (var in = PageSpells.class.getResourceAsStream("/assets/bks_spellcraft/page_spells.json")) {
            var rows = new HashMap<String, Row>();
            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> rows.put(e.getKey(), new Row(e.getKey(), e.getValue().getAsJsonObject())));
            // Map.copyOf freezes the table, so no row can be added or replaced after loading; an
            // unknown key reads as null through row.
            return Map.copyOf(rows);
        } catch (IOException error) { throw new IllegalStateException(error); }
    }

    /** The row of that key, or null if the page has none. */
    public static Row row(String key) { return ROWS.get(key); }

    /** A nested group of numbers in a row. */
    public static class Sub {
        final JsonObject data;

        Sub(JsonObject data) { this.data = data; }

        public float f(String name, float fallback) { return data.has(name) ? data.get(name).getAsFloat() : fallback; }

        public int i(String name, int fallback) { return data.has(name) ? data.get(name).getAsInt() : fallback; }
    }

    public static final class Row extends Sub {
        public final String key;
        private final FlightSpec spec;

        Row(String key, JsonObject data) {
            super(data);
            this.key = key;
            // Enum names are uppercased with Locale.ROOT, so lowercase JSON such as glint resolves
            // the same under every default locale; an unknown name throws from valueOf. bodyL
            // falls back to the row's own L.
            this.spec = new FlightSpec(School.valueOf(upper("school", "glint")), FlightSpec.Tier.valueOf(upper("tier", "mid")),
                    L(), f("bodyL", L()), f("rw", 0.2F), i("ribbon", 12), f("trail", 1F), i("burst", 12),
                    i("rays", 0), f("smokeMul", 1F), f("pool", 0F), f("pillar", 0F), f("after", 1F),
                    f("afterburn", 0F), i("shatter", 0), FlightSpec.Figure.valueOf(upper("figure", "marble")),
                    f("tilt", 0F), f("roll", 0F), f("sx", 1F), b("streak"), b("fxFire"), f("size", 1F));
        }

        private String upper(String name, String fallback) {
            return (data.has(name) ? data.get(name).getAsString() : fallback).toUpperCase(Locale.ROOT);
        }

        /** Emission path: line (default), stream, hand, erupt, ground, wave, sphere, hover, lob or rain. */
        public String path() { return data.has("path") ? data.get("path").getAsString() : "line"; }

        /** Bodies per cast. */
        public int count(boolean charged) { return charged ? i("chargedN", i("n", 1)) : i("n", 1); }

        /** Flight ticks of the page's standard distance. */
        public int fly() { return i("fly", 13); }

        public float L() { return f("L", 1F); }

        public FlightSpec spec() { return spec; }

        /**
         * Null when the group is absent, so callers check before reading from it.
         */
        public Sub sub(String name) { return data.has(name) ? new Sub(data.getAsJsonObject(name)) : null; }

        public boolean b(String name) { return data.has(name) && data.get(name).getAsBoolean(); }

        public boolean has(String name) { return data.has(name); }

        /** This row with the fields of its group {@code name} laid over it, or this row if it has none. */
        Row overlay(String name) {
            if (!data.has(name)) return this;
            // Works on a deep copy because rows are shared out of the frozen table.
            JsonObject merged = data.deepCopy();
            merged.remove(name);
            // Group fields replace top-level fields of the same name: with fly 13 at the top and
            // {fly: 20} in the group, the derived row flies 20.
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject(name).entrySet()) merged.add(e.getKey(), e.getValue());
            // A fresh Row rebuilds the FlightSpec from the merged data, so spec() reflects the
            // overrides; nothing is cached, so each call builds a new row.
            return new Row(key, merged);
        }
    }
}
