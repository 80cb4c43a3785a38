/*
 * Casts the absorption ward template and checks that everyone inside its cube around the caster
 * gets the same effect, while those beyond it do not. An unknown effect id still sends the
 * particles but applies no effects to anyone.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class AbsorptionWardTest extends SpellTestBase {
    @Test
    void wardsEveryoneInsideTheCube() {
        Example w = world();
        w.cast("absorption_ward_template");
        // The caster and the zombies at z 3 and 6 all lie inside the cube, and each gets the same
        // 400 and amplifier 0; zombie 2 lies outside.
        for (LivingEntity e : new LivingEntity[]{w.caster, w.zombies.get(0), w.zombies.get(1)}) {
            MobEffectInstance absorption = e.m_21124_(MobEffects.f_19617_);
            assertEquals(400, absorption.m_19557_());
            assertEquals(0, absorption.m_19564_());
        }
        assertNull(w.zombies.get(2).m_21124_(MobEffects.f_19617_));
        // The particles are placed one block above the caster's feet.
        assertEquals(1.0, w.level.particles().get(0).y());
    }

    @Test
    void unknownEffectLeavesOnlyTheParticles() {
        Example w = world();
        save(w, "absorption_ward_template", "effect", "minecraft:no_such_effect");
        w.cast("absorption_ward_template");
        assertTrue(w.caster.m_21220_().isEmpty());
        assertTrue(w.zombies.get(0).m_21220_().isEmpty());
        // Even with no effect applied, the two particle entries still add up to 24.
        assertEquals(24, w.level.particles().get(0).count() + w.level.particles().get(1).count());
    }
}
