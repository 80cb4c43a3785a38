/*
 * Casts the mana siphon template twice: once as a hold variant with a saved 0.5 damage per pulse,
 * and once with the caster turned away. Each time it inspects zombie health, effects and
 * particles. On the beam only the first zombie is drained, to 10 health, and it gains a 30-tick
 * f_19613_ effect at amplifier 0, while the caster gets 30 ticks of regeneration. Turned away,
 * nothing changes at all.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ManaSiphonHoldTest extends SpellTestBase {

    @Test
    void eachPulseDrainsOnlyTheFirstZombieOnTheBeamAndBuffsTheCaster() {
        Example w = world();
        // The setting is saved under the _hold template name, which is the name cast on the next
        // line.
        save(w, "mana_siphon_hold_template_hold", "damagePerPulse", "0.5");
        assertEquals(20, w.cast("mana_siphon_hold_template_hold"));
        // Zombies two and three stay at 20, so the beam stops at the first zombie instead of
        // passing through.
        assertEquals(List.of(10f, 20f, 20f), w.zombies.stream().map(SpellTestBase::hp).toList());
        assertEquals(30, w.zombies.get(0).m_21124_(MobEffects.f_19613_).m_19557_());
        assertEquals(0, w.zombies.get(0).m_21124_(MobEffects.f_19613_).m_19564_());
        assertEquals(30, w.caster.m_21124_(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("minecraft", "regeneration"))).m_19557_());
        // This sums the count field over every recorded emission; it is not the number of
        // emissions.
        assertEquals(160, w.level.particles().stream().mapToInt(p -> p.count()).sum());
    }

    @Test
    void aimingAwayFromEveryoneDoesNothing() {
        Example w = world();
        w.caster.m_146922_(180f);
        w.cast("mana_siphon_hold_template");
        assertEquals(List.of(20f, 20f, 20f), w.zombies.stream().map(SpellTestBase::hp).toList());
        assertTrue(w.caster.m_21220_().isEmpty());
        assertTrue(w.level.particles().isEmpty());
    }
}
