package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * "Chain Hook Volley" — selects the nearest few targets in a radius, then (in one tick) draws a thin
 * particle chain from the caster to each one and runs a collision test along that chain line, damaging
 * whatever it catches. If at least 2 entities were hooked, every hooked entity is then PULLED
 * CONTINUOUSLY TOWARD THE GROUP CENTROID for a short duration, bunching the group together.
 * <p>
 * The number of chains is capped at {@link #MAX_HOOK_COUNT}, whatever the configured {@code hookCount}.
 */
public class ChainHookVolleySpellTemplate implements SpellMakerTemplate {

    /** Hard cap on how many chains this template will ever fire, no matter what a bookmark asks for. */
    private static final int MAX_HOOK_COUNT = 6;

    @Override public String id() { return "chain_hook_volley"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Chain Hook Volley"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("chainParticle", "minecraft:crit", "Chain Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("hookCount", 4, "Chains Fired (capped at 6)"),
                ParamDef.floatParam("seekRadius", 16f, "Target Search Radius"),
                ParamDef.floatParam("collisionThickness", 0.7f, "Each Chain's Contact Sweep Thickness"),
                ParamDef.floatParam("damage", 5f, "Damage Per Chain Hit"),
                ParamDef.floatParam("pullStrength", 0.35f, "Pull Speed Toward the Group Centroid (blocks/tick)"),
                ParamDef.intParam("pullDurationTicks", 25, "How Long the Convergence Pull Lasts"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override reports the cast as handled, nothing below runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float seekRadius = values.getFloat("seekRadius", 16f);
        // Clamped to 1..MAX_HOOK_COUNT, so zero or negative still fires one chain.
        int hookCount = Math.min(MAX_HOOK_COUNT, Math.max(1, values.getInt("hookCount", 4)));

        List<LivingEntity> candidates = SpellMakerUtil.gatherInRadius(level, caster.m_20182_(), seekRadius, caster);
        // Sorts the gathered list in place by squared distance to the caster, so the subList below
        // takes the nearest hookCount.
        candidates.sort(Comparator.comparingDouble(e -> e.m_20182_().m_82557_(caster.m_20182_())));
        List<LivingEntity> targets = candidates.size() > hookCount ? candidates.subList(0, hookCount) : candidates;

        // With nothing in range, no particles are drawn and no damage is dealt.
        if (targets.isEmpty()) return;

        float thickness = Math.max(0.05f, values.getFloat("collisionThickness", 0.7f));
        float damage = values.getFloat("damage", 5f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        ParticleOptions chainParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("chainParticle", "minecraft:crit"));

        Vec3 origin = caster.m_146892_();
        // The set counts an entity caught by several chains once for the centroid and pulls it
        // once, in first-hit order. Each chain that catches it still damages it.
        Set<LivingEntity> hooked = new LinkedHashSet<>();

        // One tick: for each chain, draw its particle line, then run one collision sweep along it.
        for (LivingEntity target : new ArrayList<>(targets)) {
            Vec3 tip = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            if (chainParticle != null) {
                SpellMakerUtil.spawnParticleLine(level, chainParticle, origin, tip, 12);
            }
            // The sweep can catch entities besides the chosen target. They are damaged and hooked
            // too, so hooked can exceed hookCount.
            for (LivingEntity caught : SpellMakerUtil.gatherAlongLine(level, origin, tip, caster, thickness)) {
                SpellMakerUtil.applyDamage(level, caster, caster, caught, damage, school, values);
                hooked.add(caught);
            }
        }

        // A single hooked entity takes damage only. The pull needs at least two entities to form a
        // group.
        if (hooked.size() < 2) return;

        // Continuous convergence toward the group centroid.
        Vec3 centroid = Vec3.f_82478_;
        for (LivingEntity e : hooked) {
            centroid = centroid.m_82549_(e.m_20182_());
        }
        // Mean of the hooked positions at cast time, fixed for the whole pull. Entities at x=0 and
        // x=10 give x=5.
        centroid = centroid.m_82490_(1.0 / hooked.size());

        int pullDuration = Math.max(1, values.getInt("pullDurationTicks", 25));
        for (LivingEntity e : hooked) {
            // Each entity runs its own pull loop, sharing the same centroid.
            pullTick(level, caster, values, e, centroid, 0, pullDuration);
        }
    }

    private void pullTick(ServerLevel level, LivingEntity caster, ParamValues values,
                          LivingEntity target, Vec3 centroid, int age, int pullDuration) {
        // The pull lasts pullDuration ticks counting this one, and stops early if the target dies.
        if (!target.m_6084_() || age >= pullDuration) return;

        // Read every tick and floored at 0, so a negative value never pushes entities outward.
        float pullStrength = Math.max(0f, values.getFloat("pullStrength", 0.35f));
        Vec3 toCentroid = centroid.m_82546_(target.m_20182_());
        // 0.25 is a squared distance. Within 0.5 blocks of the centroid no velocity is set, which
        // avoids normalizing a near-zero vector, but the loop keeps running.
        if (toCentroid.m_82556_() > 0.25) {
            Vec3 pull = toCentroid.m_82541_().m_82490_(pullStrength);
            // Only horizontal velocity is replaced; vertical velocity is kept. Because the
            // normalized vector includes height, a centroid above or below lowers the horizontal
            // pull below pullStrength.
            target.m_20334_(pull.f_82479_, target.m_20184_().f_82480_, pull.f_82481_);
            target.f_19864_ = true; // sync the new velocity to the client, so hooked players are pulled too
        }

        DelayedTaskScheduler.schedule(
                () -> pullTick(level, caster, values, target, centroid, age + 1, pullDuration), 1
        );
    }
}
