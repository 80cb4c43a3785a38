package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class CounterspellTest extends SpellTestBase {
    static class Shot extends Projectile {
        static final EntityType<Shot> TYPE =
                EntityType.Builder.<Shot>m_20704_(Shot::new, MobCategory.MISC).m_20699_(0.25f, 0.25f).m_20712_("shot");

        Shot(EntityType<Shot> type, Level level) {
            super(type, level);
        }
    }

    static Shot shot(Example w, double z, double vz, Entity owner) {
        Shot s = new Shot(Shot.TYPE, w.level);
        s.m_6034_(0, 0.9, z);
        s.m_20334_(0, 0, vz);
        s.m_20242_(true);
        s.m_5602_(owner);
        w.level.m_7967_(s);
        return s;
    }

    @Test
    void removesForeignProjectilesHeadingInDuringTheWindow() {
        Example w = world();
        Shot near = shot(w, 3, -0.5, w.zombies.get(0));
        Shot away = shot(w, 3, 0.5, null);
        Shot own = shot(w, -3, 0.5, w.caster);
        Shot late = shot(w, 10, -0.5, null);
        w.cast("counterspell_template");
        assertTrue(near.m_213877_());
        assertEquals(3.0, w.level.particles().get(0).z());
        assertFalse(away.m_213877_() || own.m_213877_() || late.m_213877_());
        w.tick(20);
        assertTrue(late.m_213877_());
        assertFalse(away.m_213877_() || own.m_213877_());
    }

    @Test
    void zeroWindowStillScansOnce() {
        Example w = world();
        save(w, "counterspell_template", "windowTicks", "0");
        Shot near = shot(w, 3, -0.5, null);
        Shot late = shot(w, 10, -0.5, null);
        w.cast("counterspell_template");
        assertTrue(near.m_213877_());
        w.tick(20);
        assertFalse(late.m_213877_());
    }
}
