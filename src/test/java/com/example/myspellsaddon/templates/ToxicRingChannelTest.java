/*
 * Casts toxic_ring_channel_template and lists its live falling-block ring points in spawn order. A
 * zombie standing on a point takes damage and gets the f_19597_ and secondary f_19614_ effects.
 * The short-lived props vanish between pulses. The second test saves an unknown secondary effect
 * id and expects only that effect to be skipped.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import java.util.List;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.FallingBlockEntity;
import org.junit.jupiter.api.Test;

class ToxicRingChannelTest extends SpellTestBase {
    private static final String SPELL = "toxic_ring_channel_template";

    /**
     * Live falling blocks in spawn order; index 0 is the first ring point.
     */
    private static List<FallingBlockEntity> props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_())
                .map(e -> (FallingBlockEntity) e).toList();
    }

    @Test
    void rotatingRingPoisonsWhatStandsOnItsPoints() {
        Example w = world();
        var z = w.zombies.get(1);
        w.cast(SPELL);
        assertEquals(8, props(w).size());
        // The first of the 8 points is at x 5.5, z 0.5. Zombie 1 takes 3 on cast (20 to 17).
        assertEquals(5.5, props(w).get(0).m_20185_());
        assertEquals(0.5, props(w).get(0).m_20189_());
        assertEquals(17f, hp(z));
        // f_19597_ has m_19557_ 40 and m_19564_ 1; f_19614_ has 60 and 0.
        assertEquals(40, z.m_21124_(MobEffects.f_19597_).m_19557_());
        assertEquals(1, z.m_21124_(MobEffects.f_19597_).m_19564_());
        assertEquals(60, z.m_21124_(MobEffects.f_19614_).m_19557_());
        assertEquals(0, z.m_21124_(MobEffects.f_19614_).m_19564_());
        w.tick(6);
        // The props are gone after 6 ticks. By tick 40 zombie 1 has lost 3 more (17 to 14), and 60
        // further ticks change nothing.
        assertEquals(0, props(w).size());
        w.tick(34);
        assertEquals(14f, hp(z));
        w.tick(60);
        assertEquals(14f, hp(z));
        // Zombies 0 and 2 stay at 20.
        assertEquals(20f, hp(w.zombies.get(0)));
        assertEquals(20f, hp(w.zombies.get(2)));
    }

    @Test
    void unknownSecondaryEffectIsSkipped() {
        Example w = world();
        save(w, SPELL, "secondaryEffect", "minecraft:no_such_effect");
        w.cast(SPELL);
        var z = w.zombies.get(1);
        assertEquals(17f, hp(z));
        assertEquals(40, z.m_21124_(MobEffects.f_19597_).m_19557_());
        // The damage and the f_19597_ effect still apply, but f_19614_ is absent.
        assertFalse(z.m_21023_(MobEffects.f_19614_));
    }
}
