/*
 * Checks the wild magic template. The test casts it in one world, then casts in a twin world the
 * template its random roll should pick, using that template's defaults. It requires both worlds to
 * end in the same state. The particles left over after removing the twin's particles from the
 * first world's list are what wild magic sent itself.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.TemplateCategory;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import example.Example;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel.SentParticles;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class WildMagicTest extends SpellTestBase {

    /** Casts wild magic on one world and, on a twin, the template its roll picks: both must end alike. */
    private static List<SentParticles> castAndCompare(String particle) {
        Example a = world();
        Example b = world();
        if (particle != null) save(a, "wild_magic_template", "particle", particle);
        a.cast("wild_magic_template");
        a.tick(40);
        // Taken now: the twin's ticks also run the tasks left over from this cast.
        String stateA = state(a);
        List<SentParticles> extra = new ArrayList<>(a.level.particles());
        List<SpellMakerTemplate> pool = new ArrayList<>();
        // The pool keeps the availableComponents order, leaving out wild_magic, hybrid and every
        // MOVEMENT template.
        for (SpellMakerTemplate t : HybridSpellTemplate.availableComponents()) {
            if (!List.of("wild_magic", "hybrid").contains(t.id()) && t.category() != TemplateCategory.MOVEMENT) pool.add(t);
        }
        // Draws an index from b.level.f_46441_ over that pool. The test relies on this matching
        // the pick made inside a's cast.
        SpellMakerTemplate picked = pool.get(b.level.f_46441_.m_188503_(pool.size()));
        // Any exception from the picked cast is dropped, so the comparison still runs on whatever
        // state b reached.
        try { picked.cast(b.level, b.caster, ParamValues.defaultsFor(picked)); } catch (Exception ignored) { }
        b.tick(40);
        // After 40 ticks each, both worlds must agree on entities, living health and blocks.
        assertEquals(state(b), stateA);
        // Removing b's packets from a's list leaves only the particles wild magic sent beyond its
        // pick.
        extra.removeAll(b.level.particles());
        return extra;
    }

    /**
     * Joins the entity list, each entity's health (0 for non-living ones) and the block list into
     * one string.
     */
    private static String state(Example w) {
        return w.level.entities() + " " + w.level.entities().stream()
                .map(e -> e instanceof LivingEntity l ? hp(l) : 0f).toList() + " " + w.level.blocks();
    }

    @Test
    void castsOneOtherTemplateWithItsDefaultsAfterAWitchBurst() {
        List<SentParticles> extra = castAndCompare(null);
        // The default cast adds two packets of its own, the first of minecraft:witch at y 1.0.
        assertEquals(2, extra.size());
        assertEquals("minecraft:witch", extra.get(0).particle().toString());
        assertEquals(1.0, extra.get(0).y());
    }

    @Test
    void unknownParticleStillCastsThePick() {
        // An unknown particle id sends no extra packets, yet the worlds still match.
        assertEquals(List.of(), castAndCompare("minecraft:nope"));
    }
}
