/*
 * Casts the_hail_template at a 90 degree arc and lists the live CraftedBlockBoltProjectile
 * entities. The shell splits at its apex into child bolts, one of which plunges onto a zombie and
 * heals the caster. The second test saves an oversized splitCount and expects a cap of six.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import example.Example;
import java.util.List;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class TheHailTest extends SpellTestBase {
    /**
     * Lists CraftedBlockBoltProjectile entities whose m_213877_ check is false, in level order.
     */
    static List<CraftedBlockBoltProjectile> bolts(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof CraftedBlockBoltProjectile && !e.m_213877_())
                .map(e -> (CraftedBlockBoltProjectile) e).toList();
    }

    @Test
    void shellSplitsAtApexAndAPlungingChildHits16Plus8AndHeals() {
        Example w = world();
        save(w, "the_hail_template", "arcAngleDegrees", "90");
        Zombie z = zombie(w, 4, 0, 0.5);
        // The caster starts at 10 hp so that the heal can be seen.
        w.caster.m_21153_(10);
        w.cast("the_hail_template");
        w.tick(28);
        // By tick 28 the shell has split into 2 children, and the first child is at Y 20.52.
        assertEquals(2, bolts(w).size());
        assertEquals(20.52, bolts(w).get(0).m_20186_(), 1e-4);
        w.tick(26);
        assertEquals(20f, hp(z));
        // At tick 55 the child hits the zombie at (4, 0, 0.5) for 16 plus 8, taking it from 20 to
        // 0. The caster rises from 10 to 12.4.
        w.tick(1);
        assertEquals(0f, hp(z));
        assertEquals(12.4f, hp(w.caster), 1e-5);
    }

    @Test
    void splitCountIsCappedAtSix() {
        Example w = world();
        save(w, "the_hail_template", "arcAngleDegrees", "90");
        save(w, "the_hail_template", "splitCount", "9");
        w.cast("the_hail_template");
        w.tick(28);
        // splitCount 9 yields 6 children at the apex.
        assertEquals(6, bolts(w).size());
    }
}
