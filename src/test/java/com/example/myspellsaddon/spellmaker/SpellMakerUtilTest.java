/*
 * Exercises the SpellMakerUtil helpers that templates build on: picking entities in a sphere,
 * along a line or nearest to a point, and finding the looked-at point. It also covers resolving
 * registry ids with null or fallback results, timed damage, particle bursts and lines, a frozen
 * falling-block prop and the bound-spell override. Each test builds a fresh world from
 * SpellTestBase, with the caster at the origin and zombies 0 and 1 at z 3 and 6.
 */
package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.SpellTestBase;

import example.Example;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class SpellMakerUtilTest extends SpellTestBase {

    @Test
    void gatherInRadiusIsASphereOfLivingOthers() {
        Example w = world();
        // The corner zombie sits about 3.54 from the origin, so radius 6.5 takes it and radius 3.4
        // does not; a cube of half-size 3.4 would take it, so the check is truly spherical.
        Zombie corner = zombie(w, 2.5, 0, 2.5);
        // After m_146870_ is called on zombie 1, it drops out of the result even though z 6 lies
        // within 6.5; the caster is excluded as the last argument.
        w.zombies.get(1).m_146870_();
        List<LivingEntity> found = SpellMakerUtil.gatherInRadius(w.level, Vec3.f_82478_, 6.5, w.caster);
        assertEquals(List.of(w.zombies.get(0), corner), found);
        assertTrue(SpellMakerUtil.gatherInRadius(w.level, Vec3.f_82478_, 3.4, w.caster).contains(w.zombies.get(0)));
        assertFalse(SpellMakerUtil.gatherInRadius(w.level, Vec3.f_82478_, 3.4, w.caster).contains(corner));
        // clear() must succeed, so the returned list is not an unmodifiable view.
        found.clear();
    }

    @Test
    void gatherAlongLineKeepsOrderFromTheStartWithinThickness() {
        Example w = world();
        Zombie aside = zombie(w, 1.5, 0, 4);
        Vec3 eye = w.caster.m_146892_();
        // The start is 12 blocks ahead and the end is the eye, so results are ordered from the far
        // end: zombie 2 first and zombie 0 last.
        List<LivingEntity> line = SpellMakerUtil.gatherAlongLine(w.level, eye.m_82520_(0, 0, 12), eye, w.caster, 0.5);
        assertEquals(List.of(w.zombies.get(2), w.zombies.get(1), w.zombies.get(0)), line);
        // The aside zombie stands 1.5 off the line, so a thickness of 1.5 is enough to catch it.
        assertTrue(SpellMakerUtil.gatherAlongLine(w.level, eye, eye.m_82520_(0, 0, 12), w.caster, 1.5).contains(aside));
    }

    @Test
    void nearestAndTargetedPoint() {
        Example w = world();
        // From z 7, zombie 1 at z 6 is 1 away and zombie 0 is 4 away, so the nearer one wins; from
        // z 30 nothing lies within 5 and the result is null.
        assertEquals(w.zombies.get(1), SpellMakerUtil.findNearestLiving(w.level, new Vec3(0, 0, 7), 5f, w.caster));
        assertNull(SpellMakerUtil.findNearestLiving(w.level, new Vec3(0, 0, 30), 5f, w.caster));
        // Looking down +z, the first thing within 12 blocks is zombie 0, so the targeted point is
        // its position.
        assertEquals(w.zombies.get(0).m_20182_().toString(), SpellMakerUtil.getTargetedPoint(w.level, w.caster, 12f).toString());
        w.caster.m_146922_(180f);
        // After m_146922_(180f) nothing is hit, so the point is the eye at height 1.62 plus 12
        // blocks along -z; the negative zero in x comes from the trig.
        assertEquals("(-0.00, 1.62, -12.00)", SpellMakerUtil.getTargetedPoint(w.level, w.caster, 12f).toString());
        w.caster.m_146926_(90f);
        // After m_146926_(90f) the expected point drops to the caster's own feet at the origin.
        assertEquals("(-0.00, 0.00, -0.00)", SpellMakerUtil.getTargetedPoint(w.level, w.caster, 12f).toString());
    }

    @Test
    void unknownIdsResolveToNull() {
        assertNull(SpellMakerUtil.resolveParticle(new ResourceLocation("minecraft", "nope")));
        // dust is a real id yet still yields null, so resolveParticle rejects more than unknown
        // ids.
        assertNull(SpellMakerUtil.resolveParticle(new ResourceLocation("minecraft", "dust")));
        assertNull(SpellMakerUtil.resolveItem(new ResourceLocation("minecraft", "nope")));
        assertNull(SpellMakerUtil.resolveMobEffect(new ResourceLocation("minecraft", "nope")));
        // An unknown school falls back to the evocation damage source, even with null level and
        // entities.
        assertEquals("irons_spellbooks:evocation_magic",
                SpellMakerUtil.resolveDamageSource(null, null, null, "nope:school").toString());
    }

    @Test
    void damageOverTimeEdges() {
        Example w = world();
        Zombie z = w.zombies.get(0);
        // Called with 5 and 10, the full 6 lands at once: 20 down to 14 before any tick.
        SpellMakerUtil.applyDamage(w.level, w.caster, w.caster, z, 6f, "irons_spellbooks:ice", true, 5, 10);
        assertEquals(14f, hp(z));
        // Called with 3 and 0, the 6 arrives as 2 per tick: 14, then 10 after two ticks, then 8
        // after the third.
        SpellMakerUtil.applyDamage(w.level, w.caster, w.caster, z, 6f, "irons_spellbooks:ice", true, 3, 0);
        w.tick(2);
        assertEquals(10f, hp(z));
        w.tick(1);
        assertEquals(8f, hp(z));
    }

    @Test
    void particleBurstSendsTheSlotsThatResolve() {
        Example w = world();
        // Slot 1 names an unknown particle and is skipped, so only the base flame and the slot-2
        // heart are sent, in that order.
        ParamValues values = new ParamValues(Map.of("spellmaker_particleSlot1", "minecraft:nope",
                "spellmaker_particleSlot2", "minecraft:heart"));
        SpellMakerUtil.sendParticleBurst(w.level, 0, 0, 0, values, SpellMakerUtil.resolveParticle(
                new ResourceLocation("minecraft", "flame")));
        assertEquals("[minecraft:flame, minecraft:heart]",
                w.level.particles().stream().map(p -> p.particle().toString()).toList().toString());
        // Five points from z 0 to z 4 land at indices 2 to 6 after the two burst entries, and
        // index 6 sits at z 4, so the end point is included.
        SpellMakerUtil.spawnParticleLine(w.level, w.level.particles().get(0).particle(), Vec3.f_82478_, new Vec3(0, 0, 4), 5);
        assertEquals(4.0, w.level.particles().get(6).z());
    }

    @Test
    void propStaysPutAndBoundSpellMustExist() {
        Example w = world();
        // The prop is centred on its block in x and z and stays put and alive through 40 ticks.
        FallingBlockEntity prop = SpellMakerUtil.spawnFrozenFallingBlockProp(w.level, new BlockPos(1, 5, 1),
                Blocks.f_50080_.m_49966_());
        w.tick(40);
        assertEquals("(1.50, 5.00, 1.50)", prop.m_20182_().toString());
        assertTrue(w.level.entities().contains(prop));
        ParamValues unknown = new ParamValues(Map.of(SpellMakerUtil.BOUND_SPELL, "myspellsaddon:nope"));
        // An unknown bound-spell id makes the override report false rather than throw.
        assertFalse(SpellMakerUtil.tryBoundSpellOverride(w.level, w.caster, unknown));
    }
}
