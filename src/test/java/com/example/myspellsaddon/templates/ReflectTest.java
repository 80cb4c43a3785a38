/*
 * Casts the reflect template and makes the caster take hits through hit, which builds a damage
 * source from the attacker with a null type. While warded, a 6-point hit costs the caster 6 and
 * the attacker 3. 100 ticks later the same hit costs the attacker nothing. Self-inflicted damage
 * reflects nothing.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.entity.ai.ReflectTracker;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import example.Example;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class ReflectTest extends SpellTestBase {

    private static void hit(Example w, LivingEntity attacker, float amount) {
        w.caster.m_6469_(SpellMakerUtil.resolveDamageSource(w.level, attacker, attacker, null), amount);
    }

    @Test
    void attackerOfTheWardedCasterIsHurtBackUntilTheWardEnds() {
        Example w = world();
        Zombie z = w.zombies.get(0);
        w.cast("reflect_template");
        hit(w, z, 6f);
        assertEquals(14f, hp(w.caster));
        assertEquals(17f, hp(z));
        w.tick(100);
        hit(w, z, 6f);
        assertEquals(8f, hp(w.caster));
        assertEquals(17f, hp(z));
    }

    @Test
    void selfHarmAndAWardedAttackerReflectNothingFurther() {
        Example w = world();
        Zombie z = w.zombies.get(0);
        w.cast("reflect_template");
        hit(w, w.caster, 4f);
        assertEquals(16f, hp(w.caster));
        // The zombie gets its own ward through ReflectTracker, so the test checks whether the
        // reflection bounces back again.
        ReflectTracker.apply(z, 1f, 100);
        hit(w, z, 6f);
        assertEquals(10f, hp(w.caster));
        // The zombie still takes 3. The caster's 10 = 16 − 6 shows that the zombie's ward sent
        // nothing back.
        assertEquals(17f, hp(z));
    }
}
