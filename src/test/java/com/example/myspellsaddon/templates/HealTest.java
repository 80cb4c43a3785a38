/*
 * Tests an area heal. It adds 8 to the caster and the first zombie and gives regeneration for 100
 * ticks at amplifier 0. The second zombie, outside the box, gets neither. A negative healAmount
 * heals nothing, but the effect is still applied.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class HealTest extends SpellTestBase {
    private static final String SPELL = "heal_template";
    /**
     * Looks up regeneration by id in the Forge registry, so both tests check against that one
     * effect object.
     */
    private static final MobEffect REGEN =
            ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("minecraft", "regeneration"));

    @Test
    void healsEveryoneInTheBoxAndGivesRegeneration() {
        Example w = world();
        w.caster.m_21153_(10f);
        // Every zombie is dropped to 5 so that healing shows as a rise.
        w.zombies.forEach(z -> z.m_21153_(5f));
        w.cast(SPELL);
        assertEquals(18f, hp(w.caster));
        // The caster goes 10 + 8 = 18 and the first zombie 5 + 8 = 13.
        assertEquals(13f, hp(w.zombies.get(0)));
        assertEquals(5f, hp(w.zombies.get(1)));
        MobEffectInstance regen = w.caster.m_21124_(REGEN);
        assertEquals(100, regen.m_19557_());
        assertEquals(0, regen.m_19564_());
        assertNull(w.zombies.get(1).m_21124_(REGEN));
    }

    @Test
    void negativeHealIsSkippedButEffectStays() {
        Example w = world();
        w.caster.m_21153_(10f);
        save(w, SPELL, "healAmount", "-4");
        w.cast(SPELL);
        // Health stays at 10 rather than being lowered by the -4.
        assertEquals(10f, hp(w.caster));
        assertEquals(100, w.caster.m_21124_(REGEN).m_19557_());
    }
}
