/*
 * Exercises the addon end to end in the test world: template registration, casting with saved
 * params or defaults, display name and tooltip, the client cast-animation stack, the held variant,
 * bound spells, damage over time and unknown particles. Each test builds a fresh world, saves
 * params through the same path the start command uses, casts, and then checks zombie health at z =
 * 3, 6 and 10 or client-side state.
 */
package com.example.myspellsaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.client.CastProgressTracker;
import com.example.myspellsaddon.spellmaker.ClientSpellNameCache;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spells.GenericTemplateSpell;

import example.Example;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.player.ClientSpellCastHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.fml.ModLoader;
import org.junit.jupiter.api.Test;

class MySpellsAddonTest extends SpellTestBase {

    @Test
    void loadingRegistersEveryTemplateAndItsHoldVariant() {
        world();
        // There are exactly two registry entries per template, the template and its _hold variant,
        // so no other spells are registered.
        assertEquals(2 * SpellMakerTemplates.all().size(), SpellRegistry.REGISTRY.getValues().size());
        assertEquals("myspellsaddon:fire_ring_template", Example.spell("fire_ring_template").getSpellResource().toString());
        assertNotNull(Example.spell("fire_ring_template_hold"));
    }

    @Test
    void castRunsTheTemplateWithSavedParamsElseDefaults() {
        Example w = world();
        List<Zombie> z = w.zombies;
        w.cast("fire_ring_template");
        // The default ring reaches only the zombie at z = 3, taking it from 20 to 12 and raising
        // its m_20094_ above zero, while the zombie at z = 6 stays at full health.
        assertEquals(12f, hp(z.get(0)));
        assertTrue(z.get(0).m_20094_() > 0);
        assertEquals(20f, hp(z.get(1)));
        save(w, "fire_ring_template", "outerRadius", "8");
        w.cast("fire_ring_template");
        // With outerRadius 8, the second cast hits the first two zombies for 8 again (12 to 4 and
        // 20 to 12), and the zombie at z = 10 stays out of reach.
        assertEquals(List.of(4f, 12f, 20f), z.stream().map(SpellTestBase::hp).toList());
    }

    @Test
    void displayNameAndTooltip() {
        AbstractSpell spell = Example.spell("heal_template");
        assertEquals("Heal", spell.getDisplayName(null).m_14618_());
        ClientSpellNameCache.put("myspellsaddon:heal_template", " ");
        // A blank cached name is ignored and the template's own name shows, while a non-blank one
        // replaces it.
        assertEquals("Heal", spell.getDisplayName(null).m_14618_());
        ClientSpellNameCache.put("myspellsaddon:heal_template", "Mend");
        assertEquals("Mend", spell.getDisplayName(null).m_14618_());
        List<MutableComponent> info = spell.getUniqueInfo(1, null);
        assertEquals("Spell Maker Template: Heal", info.get(0).m_14618_());
        assertEquals("myspellsaddon:heal_template", info.get(1).m_14618_());
        // The second tooltip line is the spell id alone, styled dark gray.
        assertEquals(List.of(ChatFormatting.DARK_GRAY), info.get(1).styles());
    }

    @Test
    void clientStartAnimationPlaysTheSavedStack() {
        Example w = world();
        Minecraft.m_91087_().f_91074_ = new LocalPlayer(w.level, w.caster.m_20148_());
        AbstractSpell spell = Example.spell("phase_template");
        assertEquals(SpellAnimations.ANIMATION_INSTANT_CAST, spell.getCastStartAnimation());
        save(w, "phase_template", "spellmaker_castAnimations", "spin:0:20,swing:30:50,stop:60");
        // PLAYED is cleared here so the later checks see only what the stack plays from this point
        // on.
        ClientSpellCastHelper.PLAYED.clear();
        // A bare animation id in the stack gets the irons_spellbooks namespace, and the stack's
        // first entry becomes the start animation.
        assertEquals("irons_spellbooks:spin", spell.getCastStartAnimation().toString());
        for (int i = 1; i < 30; i++) ModLoader.tickClient();
        assertTrue(ModLoader.tickClient().get(2).contains("\"Phase\""));
        // On the thirtieth client tick, the third message names the spell and progress is 0.5,
        // which is 30 of the 60 ticks at which the stack's stop entry sits.
        assertEquals(0.5f, CastProgressTracker.progress());
        for (int i = 0; i < 31; i++) ModLoader.tickClient();
        // After 61 ticks in all, the stack has played its stops and the swing start, and the
        // progress tracker is no longer active.
        assertEquals(List.of("stop", "start irons_spellbooks:swing", "stop", "stop"), ClientSpellCastHelper.PLAYED);
        assertFalse(CastProgressTracker.isActive());
    }

    @Test
    void holdVariantCastsEveryTenTicksWhileHeld() {
        Example w = world();
        GenericTemplateSpell hold = (GenericTemplateSpell) Example.spell("fire_ring_template_hold");
        assertEquals(CastType.CONTINUOUS, hold.getCastType());
        assertEquals(200, hold.getCastTime(1));
        save(w, "fire_ring_template_hold", "damage", "0.5");
        // Held for the full 200-tick cast time, the spell fires every 10 ticks, giving 200 / 10 =
        // 20 casts of 0.5 damage; that takes the near zombie from 20 to 10, and the level clock
        // ends at 200.
        assertEquals(20, w.cast("fire_ring_template_hold"));
        assertEquals(10f, hp(w.zombies.get(0)));
        assertEquals(200, w.level.m_46467_());
    }

    @Test
    void boundSpellIsCastInsteadOfTheTemplate() {
        Example w = world();
        w.cast("fire_ring_template");
        save(w, "fire_ring_template", "spellmaker_boundSpell", "myspellsaddon:heal_template");
        w.cast("fire_ring_template");
        // The first cast drops the near zombie to 12, and once heal_template is bound, the second
        // cast leaves it at 20 instead of taking it to 4.
        assertEquals(20f, hp(w.zombies.get(0)));
    }

    @Test
    void damageOverTimeArrivesInStepsOverTheDuration() {
        Example w = world();
        save(w, "fire_ring_template", "damageOverTime", "true");
        w.cast("fire_ring_template");
        Zombie near = w.zombies.get(0);
        // With damageOverTime on and the default 60-tick duration and 10-tick interval, the 8
        // damage arrives as six hits of 8 / 6, the first one interval after the cast, so nothing
        // lands at once.
        assertEquals(20f, hp(near));
        w.tick(30);
        // Three hits have landed after 30 ticks, so 20 - 3 × 8/6 = 16, and the tolerance absorbs
        // float rounding in the split.
        assertEquals(16f, hp(near), 1e-4);
        w.tick(30);
        // All six hits have landed after 60 ticks, so 20 - 8 = 12.
        assertEquals(12f, hp(near), 1e-4);
    }

    @Test
    void unknownParticleStillDamagesWithoutParticles() {
        Example w = world();
        save(w, "fire_ring_template", "particle", "minecraft:no_such_particle");
        w.cast("fire_ring_template");
        assertEquals(12f, hp(w.zombies.get(0)));
        // An id with no particle type still casts and deals its damage, and the level records no
        // particles at all.
        assertFalse(w.level.particles().stream().anyMatch(p -> true));
    }
}
