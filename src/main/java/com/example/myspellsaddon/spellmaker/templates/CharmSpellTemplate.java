/*
 * Implements a charm spell. Cast picks the nearest living entity within maxRange other than the
 * caster, and acts only if that entity is a Mob. It shows a particle burst above the mob, clears
 * its target, then starts retargetTick. That loop reschedules itself through DelayedTaskScheduler
 * every RETARGET_INTERVAL_TICKS. Each run points the mob at the closest living entity around it
 * that is neither the mob nor the caster, until the remaining duration runs out or the mob dies.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

/**
 * Turns the nearest mob against other nearby creatures for a duration by
 * repeatedly retargeting its own AI to the closest living entity other than
 * the caster.
 */
public class CharmSpellTemplate implements SpellMakerTemplate {
    /**
     * This is the half-width of an axis-aligned box rather than a sphere radius, so candidates
     * near the box corners can be farther than 16 blocks.
     */
    private static final double RETARGET_SEARCH_RADIUS = 16.0;
    private static final int RETARGET_INTERVAL_TICKS = 10;

    @Override
    public String id() {
        return "charm";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.TARGET_REQUIRED;
    }

    @Override
    public String displayName() {
        return "Charm";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:heart", "Particle"),
                ParamDef.floatParam("maxRange", 10f, "Max Target Range"),
                ParamDef.intParam("durationTicks", 200, "Duration (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:heart"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        float maxRange = values.getFloat("maxRange", 10f);
        // The floor of 1 guarantees at least one retarget run even for a zero or negative
        // duration.
        int durationTicks = Math.max(1, values.getInt("durationTicks", 200));
        ParticleOptions particle =
                SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:heart"));

        LivingEntity nearest = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(), maxRange, caster);
        // A null result or a non-Mob entity ends the cast with no particles and no effect.
        if (!(nearest instanceof Mob mob)) return;
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() + 0.3, mob.m_20189_(), values, particle);
        }
        // Clearing the target first means the mob drops its current target even when no other
        // candidate is found.
        mob.m_6710_(null);
        retargetTick(level, mob, caster, durationTicks);
    }

    private void retargetTick(ServerLevel level, Mob mob, LivingEntity caster, int ticksRemaining) {
        // The remaining ticks drop by the interval on each run: 200 gives runs at 200, 190, … 10,
        // which is 20 runs, and 15 gives runs at 15 and 5.
        if (ticksRemaining <= 0 || !mob.m_6084_()) return;
        LivingEntity enemy = findAttackTarget(level, mob, caster);
        // When no candidate exists, the mob keeps whatever target it already has.
        if (enemy != null) {
            mob.m_6710_(enemy);
        }
        DelayedTaskScheduler.schedule(
                () -> retargetTick(level, mob, caster, ticksRemaining - RETARGET_INTERVAL_TICKS),
                RETARGET_INTERVAL_TICKS);
    }

    private LivingEntity findAttackTarget(ServerLevel level, Mob mob, LivingEntity caster) {
        AABB area = new AABB(
                mob.m_20185_() - RETARGET_SEARCH_RADIUS, mob.m_20186_() - RETARGET_SEARCH_RADIUS, mob.m_20189_() - RETARGET_SEARCH_RADIUS,
                mob.m_20185_() + RETARGET_SEARCH_RADIUS, mob.m_20186_() + RETARGET_SEARCH_RADIUS, mob.m_20189_() + RETARGET_SEARCH_RADIUS);
        LivingEntity nearest = null;
        double nearestDistSqr = Double.MAX_VALUE;
        // The predicate excludes the mob, the caster and dead entities, and squared distances are
        // compared. On ties, the first candidate returned wins.
        for (LivingEntity candidate : level.m_6443_(LivingEntity.class, area,
                e -> e != mob && e != caster && e.m_6084_())) {
            double distSqr = candidate.m_20280_(mob);
            if (distSqr < nearestDistSqr) {
                nearestDistSqr = distSqr;
                nearest = candidate;
            }
        }
        return nearest;
    }
}
