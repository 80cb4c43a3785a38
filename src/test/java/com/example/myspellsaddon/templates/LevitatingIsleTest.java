/*
 * Tests a floating isle. After 20 ticks the caster is at y 6, z 0.1 with 13 FallingBlockEntity
 * props in the level. Shard volleys then hurt the first zombie, kill it and later hurt the second.
 * By tick 100 the caster is back at y 0, z 8.1 and no props remain. A shardsPerVolley of 0 still
 * fires one shard.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import net.minecraft.world.entity.item.FallingBlockEntity;
import org.junit.jupiter.api.Test;

class LevitatingIsleTest extends SpellTestBase {
    static long props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_()).count();
    }

    @Test
    void riseDriftShardVolleysThenDescend() {
        Example w = world();
        w.cast("levitating_isle_template");
        w.tick(20);
        assertEquals(6.0, w.caster.m_20186_(), 1e-6);
        assertEquals(0.1, w.caster.m_20189_(), 1e-6);
        assertEquals(13, props(w));
        w.tick(5);
        // The first volley by tick 25 takes 15 from the first zombie, which is dead by tick 40,
        // and the second zombie has lost 15 by tick 46.
        assertEquals(5f, hp(w.zombies.get(0)));
        w.tick(15);
        assertFalse(w.zombies.get(0).m_6084_());
        w.tick(6);
        assertEquals(5f, hp(w.zombies.get(1)));
        w.tick(74);
        assertEquals(0.0, w.caster.m_20186_(), 1e-5);
        assertEquals(8.1, w.caster.m_20189_(), 1e-5);
        assertEquals(0, props(w));
    }

    @Test
    void zeroShardsPerVolleyStillFiresOne() {
        Example w = world();
        save(w, "levitating_isle_template", "shardsPerVolley", "0");
        w.cast("levitating_isle_template");
        w.tick(25);
        // One shard takes 5 here, against 15 at the default volley size.
        assertEquals(15f, hp(w.zombies.get(0)));
    }
}
