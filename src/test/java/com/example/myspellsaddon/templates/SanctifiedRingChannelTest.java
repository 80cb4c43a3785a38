/*
 * Exercises sanctified_ring_channel_template with scatterRadius saved as 0 and a zombie one block
 * from the caster. The first test follows the pulse damage, the f_19597_ and f_19610_ effect
 * values and the short-lived prop markers over the whole channel. The second test saves an unknown
 * secondary effect id and expects the cast still to damage the zombie.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class SanctifiedRingChannelTest extends SpellTestBase {
    private static final String SPELL = "sanctified_ring_channel_template";

    private static long props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void pulsesEveryTwentyTicksOnPointsAtTheCaster() {
        Example w = world();
        Zombie z = zombie(w, 1, 0, 0);
        save(w, SPELL, "scatterRadius", "0");
        save(w, SPELL, "damagePerPulse", "2");
        w.cast(SPELL);
        // The cast itself delivers the first pulse, so with damagePerPulse 2 the zombie drops from
        // 20 to 18 before any tick runs.
        assertEquals(18f, hp(z));
        assertEquals(40, z.m_21124_(MobEffects.f_19597_).m_19557_());
        assertEquals(1, z.m_21124_(MobEffects.f_19597_).m_19564_());
        assertEquals(0, z.m_21124_(MobEffects.f_19610_).m_19564_());
        assertEquals(5, props(w));
        // The five props are gone after 6 ticks. By tick 80 the zombie is at 10, which is five
        // pulses of 2 at ticks 0, 20, 40, 60 and 80. The 40 further ticks change nothing, so the
        // channel has ended, and zombie 0 stays out of reach at 20.
        w.tick(6);
        assertEquals(0, props(w));
        w.tick(74);
        assertEquals(10f, hp(z));
        w.tick(40);
        assertEquals(10f, hp(z));
        assertEquals(20f, hp(w.zombies.get(0)));
    }

    @Test
    void unknownSecondaryEffectIsSkipped() {
        Example w = world();
        Zombie z = zombie(w, 1, 0, 0);
        save(w, SPELL, "scatterRadius", "0");
        save(w, SPELL, "secondaryEffect", "minecraft:no_such_effect");
        w.cast(SPELL);
        // Without a damagePerPulse override, one pulse takes 4 hp. The effect collection from
        // m_21220_ holds a single entry, and f_19610_ is absent because the unknown id was
        // skipped.
        assertEquals(16f, hp(z));
        assertEquals(1, z.m_21220_().size());
        assertFalse(z.m_21023_(MobEffects.f_19610_));
    }
}
