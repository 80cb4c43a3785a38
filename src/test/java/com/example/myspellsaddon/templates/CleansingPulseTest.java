/*
 * Casts the cleansing pulse template, which heals and cleanses only players inside the cube around
 * the caster: the caster and a player at z 5 are affected, while a player at z 8 and any zombie
 * are not. Of the caster's three effects, one survives the cleanse. A negative heal amount leaves
 * health unchanged but still cleanses.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class CleansingPulseTest extends SpellTestBase {
    /**
     * Sets the entity to 10 health and adds each listed effect for 200 ticks at amplifier 0, so
     * that healing and removal can both be seen.
     */
    private static void afflict(LivingEntity e, MobEffect... effects) {
        e.m_21153_(10f);
        for (MobEffect effect : effects) e.m_7292_(new MobEffectInstance(effect, 200, 0, false, true));
    }

    /**
     * Spawns a ServerPlayer at the origin's x and y and the given z.
     */
    private static ServerPlayer player(Example w, double z) {
        ServerPlayer p = new ServerPlayer(w.level);
        p.m_6034_(0, 0, z);
        w.level.m_7967_(p);
        return p;
    }

    @Test
    void cleansesAndHealsOnlyPlayersInsideTheCube() {
        Example w = world();
        ServerPlayer ally = player(w, 5);
        ServerPlayer far = player(w, 8);
        afflict(w.caster, MobEffects.f_19614_, MobEffects.f_19615_, MobEffects.f_19596_);
        afflict(ally, MobEffects.f_19597_, MobEffects.f_19599_);
        afflict(far, MobEffects.f_19597_);
        afflict(w.zombies.get(0), MobEffects.f_19614_);
        w.cast("cleansing_pulse_template");
        // Both players inside gain 4 health, 10 to 14. The caster keeps only the effect
        // MobEffects.f_19596_, and the ally loses both of its effects.
        assertEquals(14f, hp(w.caster));
        assertEquals(14f, hp(ally));
        assertEquals(1, w.caster.m_21220_().size());
        assertTrue(w.caster.m_21023_(MobEffects.f_19596_));
        assertTrue(ally.m_21220_().isEmpty());
        // The player at z 8 is outside the cube and the zombie is not a player, so both keep their
        // health and effects.
        assertEquals(10f, hp(far));
        assertTrue(far.m_21023_(MobEffects.f_19597_));
        assertEquals(10f, hp(w.zombies.get(0)));
        assertTrue(w.zombies.get(0).m_21023_(MobEffects.f_19614_));
    }

    @Test
    void aNegativeHealStillCleanses() {
        Example w = world();
        afflict(w.caster, MobEffects.f_19610_);
        save(w, "cleansing_pulse_template", "healAmount", "-4");
        w.cast("cleansing_pulse_template");
        // A healAmount of -4 neither heals nor harms, yet the effect is still removed.
        assertEquals(10f, hp(w.caster));
        assertFalse(w.caster.m_21023_(MobEffects.f_19610_));
    }
}
