/*
 * Casts soothsayer_template and counts live CraftedBlockBoltProjectile pellets to follow the
 * spread. With a zombie in the cone, the test expects two pellets to hit it and the other three to
 * miss. With the caster turned away, the test expects every pellet's path to pass a fixed distance
 * from the targeted point.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import example.Example;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class SoothsayerTest extends SpellTestBase {
    /**
     * Counts CraftedBlockBoltProjectile entities whose m_213877_ check is false.
     */
    static long bolts(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof CraftedBlockBoltProjectile && !e.m_213877_()).count();
    }

    @Test
    void twoLowerPentagonPelletsSplashTheZombieFor6Each() {
        Example w = world();
        w.cast("soothsayer_template");
        // Five pellets are fired on cast. After 2 ticks, two have hit and are gone (5 to 3),
        // taking zombie 0 from 20 to 8 at 6 each. Twenty more ticks add nothing, and zombie 1 is
        // never hit.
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
        // Yaw 180 turns the caster away so no zombie is in the cone, and the pellets aim at the
        // targeted point instead.
        w.caster.m_146922_(180);
        w.cast("soothsayer_template");
        // The targeted point is 10 blocks ahead of the eyes; each pellet crosses its plane 2 blocks from it.
        Vec3 point = w.caster.m_146892_().m_82520_(0, 0, -10);
        assertEquals(5, bolts(w));
        // For each bolt, this steps along its velocity by the Z gap to the point's plane divided
        // by the velocity's Z. That gives where the path crosses the plane, and the test measures
        // that crossing's distance to the point.
        w.level.entities().stream().filter(e -> e instanceof CraftedBlockBoltProjectile).forEach(b -> assertEquals(2.0,
                b.m_20182_().m_82549_(b.m_20184_().m_82490_((point.f_82481_ - b.m_20189_()) / b.m_20184_().f_82481_))
                        .m_82554_(point), 1e-6));
    }
}
