/*
 * Checks how ParamValues getters fall back to a default when a key is missing or its text won't
 * parse, how CastAnimationStack parses its comma-separated entry list, and how SchoolIds.suffix
 * turns a school id into a path-safe suffix.
 */
package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ParamValuesTest {

    @Test
    void gettersFallBackWhenMissingOrUnparsable() {
        // Each key is one case: "x" is no float, "2.5" is no int, "yes" does not count as true,
        // "Bad Id" is no valid resource location, and " 3 " shows that surrounding spaces are
        // tolerated.
        ParamValues v = new ParamValues(Map.of("f", "x", "i", "2.5", "b", "yes", "r", "Bad Id", "ok", " 3 "));
        assertEquals(1.5f, v.getFloat("f", 1.5f));
        assertEquals(3f, v.getFloat("ok", 0f));
        assertEquals(7, v.getInt("i", 7));
        assertFalse(v.getBoolean("b", false));
        assertEquals("minecraft:crit", v.getResourceLocation("r", "minecraft:crit").toString());
        assertEquals("d", v.getString("missing", "d"));
    }

    @Test
    void animationStackSkipsMalformedEntries() {
        // Entries with an empty id, a non-numeric number or too many colon parts are dropped, and
        // missing numbers default to 0, so only "spin" and "stop:30" survive.
        ParamValues v = new ParamValues(Map.of(CastAnimationStack.PARAM, "spin, :5, wave:x, a:1:2:3, stop:30"));
        assertEquals(List.of(new CastAnimationStack.Entry("spin", 0, 0), new CastAnimationStack.Entry("stop", 30, 0)),
                CastAnimationStack.entries(v));
        assertNull(CastAnimationStack.firstAnimationId(new ParamValues(Map.of())));
    }

    @Test
    void schoolSuffixIsPathSafe() {
        assertEquals("fire", SchoolIds.suffix("irons_spellbooks:fire"));
        // Only the irons_spellbooks namespace is dropped; any other is kept and joined to the path
        // with an underscore.
        assertEquals("mymod_frost", SchoolIds.suffix("mymod:frost"));
        // With no namespace the text is lowercased and the space and "!" each become an
        // underscore.
        assertEquals("bad_school_", SchoolIds.suffix("Bad School!"));
    }
}
