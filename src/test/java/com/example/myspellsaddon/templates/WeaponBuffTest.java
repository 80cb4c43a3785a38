/*
 * Checks the weapon buff template. It looks up the strength effect through the Forge registry and
 * asserts its duration and amplifier on the caster, the size of m_21220_ and the total particle
 * count. A second case saves an unknown primaryEffect id.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class WeaponBuffTest extends SpellTestBase {
    private static final String SPELL = "weapon_buff_template";

    /**
     * Adds up count() over every particle packet the level has sent.
     */
    private static int particles(Example w) {
        return w.level.particles().stream().mapToInt(p -> p.count()).sum();
    }

    @Test
    void casterGetsStrengthForSixHundredTicks() {
        Example w = world();
        w.cast(SPELL);
        MobEffect strength = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("minecraft", "strength"));
        MobEffectInstance buff = w.caster.m_21124_(strength);
        assertEquals(600, buff.m_19557_());
        assertEquals(0, buff.m_19564_());
        // After the cast, the caster's m_21220_ holds exactly one entry.
        assertEquals(1, w.caster.m_21220_().size());
        assertEquals(24, particles(w));
    }

    @Test
    void unknownPrimaryGivesNothingButStillSparkles() {
        Example w = world();
        // An unknown primaryEffect id leaves m_21220_ empty, but the same 24 particles are still
        // sent.
        save(w, SPELL, "primaryEffect", "minecraft:no_such_effect");
        w.cast(SPELL);
        assertEquals(0, w.caster.m_21220_().size());
        assertEquals(24, particles(w));
    }
}
