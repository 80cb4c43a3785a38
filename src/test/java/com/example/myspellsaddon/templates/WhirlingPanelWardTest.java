/*
 * Checks the whirling panel ward template. It reads live falling-block props as a list to check
 * their count and positions. It also checks the hit and push on a zombie touching a panel's
 * middle, and that a zombie on the floor is spared. A second case sets panelCount to 0.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import example.Example;
import java.util.List;
import net.minecraft.world.entity.item.FallingBlockEntity;
import org.junit.jupiter.api.Test;

class WhirlingPanelWardTest extends SpellTestBase {
    private static final String SPELL = "whirling_panel_ward_template";

    /**
     * Live FallingBlockEntity props as a list, so that single props can be read by position.
     */
    private static List<FallingBlockEntity> props(Example w) {
        return w.level.entities().stream().filter(e -> e instanceof FallingBlockEntity && !e.m_213877_())
                .map(e -> (FallingBlockEntity) e).toList();
    }

    @Test
    void panelsOrbitAndStrikeWhatTouchesTheirMiddle() {
        Example w = world();
        // touching is at height 1.1 and is set with m_20242_(true); onFloor stands at z = 2.5 on
        // the ground.
        var touching = zombie(w, 2.5, 1.1, 0);
        touching.m_20242_(true);
        var onFloor = zombie(w, 0, 0, 2.5);
        w.cast(SPELL);
        assertEquals(8, props(w).size());
        assertEquals(2.5, props(w).get(0).m_20185_());
        assertEquals(1.0, props(w).get(1).m_20186_());
        assertEquals(17f, hp(touching));
        // The push is 0.5 times the x part of the unit vector from the centre: 0.5 × 2.5 / √(6.25
        // + 1.21) ≈ 0.458. The upward part is a flat 0.1.
        assertEquals(0.5 * 2.5 / Math.sqrt(2.5 * 2.5 + 1.1 * 1.1), touching.m_20184_().f_82479_, 1e-6);
        assertEquals(0.1, touching.m_20184_().f_82480_, 1e-9);
        // All 8 props last 99 ticks and are gone at tick 100, and touching took no second hit in
        // that time.
        w.tick(99);
        assertEquals(8, props(w).size());
        w.tick(1);
        assertEquals(0, props(w).size());
        assertEquals(17f, hp(touching));
        assertEquals(20f, hp(onFloor));
    }

    @Test
    void zeroPanelsStillSpinsOne() {
        Example w = world();
        // A panelCount of 0 still yields 2 props, against 8 with the defaults.
        save(w, SPELL, "panelCount", "0");
        w.cast(SPELL);
        assertEquals(2, props(w).size());
    }
}
