/*
 * Checks the magical shield template by hurting the caster with fire from the first zombie and
 * reading health and mana after each hit. While the shield holds, half of each hit is paid from
 * mana and half from health. The shield ends 100 ticks after the cast, a second cast keeps it up
 * past the first one's end, and short mana absorbs only as much as it covers.
 */
package com.example.myspellsaddon.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.SpellTestBase;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import example.Example;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class MagicalShieldTest extends SpellTestBase {

    private static void burn(Example w, float amount) {
        Zombie z = w.zombies.get(0);
        w.caster.m_6469_(SpellMakerUtil.resolveDamageSource(w.level, z, z, "irons_spellbooks:fire"), amount);
    }

    private static float mana(Example w) {
        return MagicData.getPlayerMagicData(w.caster).getMana();
    }

    @Test
    void halfOfEachHitIsPaidWithManaUntilTheShieldEnds() {
        Example w = world();
        w.cast("magical_shield_template");
        // A 10-point hit splits evenly, so health goes 20 → 15 and mana drops by 5.
        burn(w, 10f);
        assertEquals(15f, hp(w.caster));
        assertEquals(95f, mana(w));
        w.tick(99);
        burn(w, 2f);
        assertEquals(14f, hp(w.caster));
        assertEquals(94f, mana(w));
        // This is tick 100 after the cast. The same 2-point hit now lands in full and costs no
        // mana, so the shield's last active tick is 99.
        w.tick(1);
        burn(w, 2f);
        assertEquals(12f, hp(w.caster));
        assertEquals(94f, mana(w));
    }

    @Test
    void aRecastShieldOutlastsTheEndOfTheFirst() {
        Example w = world();
        w.cast("magical_shield_template");
        w.tick(50);
        w.cast("magical_shield_template");
        w.tick(50);
        burn(w, 10f);
        assertEquals(15f, hp(w.caster));
    }

    @Test
    void shortManaAbsorbsOnlyWhatItPaysFor() {
        Example w = world();
        MagicData.getPlayerMagicData(w.caster).setMana(3f);
        w.cast("magical_shield_template");
        burn(w, 10f);
        // The 3 available mana pays for 3 of the 10 points. The other 7 reach health (20 − 7 =
        // 13), and mana bottoms out at 0.
        assertEquals(13f, hp(w.caster));
        assertEquals(0f, mana(w));
    }
}
