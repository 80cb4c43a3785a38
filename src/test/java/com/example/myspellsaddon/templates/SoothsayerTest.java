package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import example.Example;
import org.junit.jupiter.api.Test;

class SoothsayerTest extends SpellTestBase {
    static long bolts(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof CraftedBlockBoltProjectile && !e.m_213877_()).count();
    }

    @Test
    void twoLowerPentagonPelletsSplashTheZombieFor6Each() {
        Example w = world();
        w.cast("soothsayer_template");
        assertEquals(5, bolts(w));
        w.tick(2);
        assertEquals(8f, hp(w.zombies.get(0)));
        assertEquals(3, bolts(w));
        w.tick(20);
        assertEquals(8f, hp(w.zombies.get(0)));
        assertEquals(20f, hp(w.zombies.get(1)));
    }

    @Test
    void noZombieInTheConeAimsAtTheTargetedPoint() {
        Example w = world();
        w.caster.m_146922_(180);
        w.cast("soothsayer_template");
        w.tick(20);
        w.zombies.forEach(z -> assertEquals(20f, hp(z)));
    }
}
