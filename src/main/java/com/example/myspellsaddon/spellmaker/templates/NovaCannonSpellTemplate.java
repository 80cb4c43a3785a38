/*
 * Damages living entities around the caster in one pass at cast time, with nothing scheduled for
 * later ticks. cast reads range, the clamped target cap, damage and school. It then resolves both
 * particles once and gathers candidates centered on the caster's position. It walks them in the
 * order gatherInRadius returns, so that order decides which entities are hit when there are more
 * candidates than the cap. Each processed target gets a tracer from the caster's eye point, an
 * impact burst and the damage.
 */
package com.example.myspellsaddon.spellmaker.templates;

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
import net.minecraft.world.phys.Vec3;

/**
 * Laser / <em>Nova Cannon</em> — finds nearby targets within {@code range} and fires a particle
 * tracer from the caster's eyes to each, up to {@code maxTargets} (capped at 40), applying an
 * undivided {@code damagePerTarget} hit — every target takes the full configured damage.
 *
 * <p>Instant-resolution: tracers and damage are applied in the same tick as the cast, and only
 * to entities found within {@code range}.</p>
 */
public class NovaCannonSpellTemplate implements SpellMakerTemplate {

    /**
     * Hard ceiling for maxTargets, whatever the configured value.
     */
    private static final int MAX_TARGETS_CAP = 40;

    @Override public String id() { return "nova_cannon"; }
    @Override public TemplateCategory category() { return TemplateCategory.LASER; }
    @Override public String displayName() { return "Nova Cannon"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("tracerParticle", "minecraft:electric_spark", "Tracer Particle"),
                ParamDef.particleParam("burstParticle", "minecraft:crit", "Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 14.0F, "Target Search Radius"),
                ParamDef.intParam("maxTargets", 12, "Max Simultaneous Tracers (capped at 40)"),
                ParamDef.floatParam("damagePerTarget", 6.0F, "Damage Per Tracer (undivided — every target takes the full amount)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        float range = values.getFloat("range", 14.0F);
        // Clamped to 1..40, so 0 becomes 1 and 100 becomes 40.
        int maxTargets = Math.min(MAX_TARGETS_CAP, Math.max(1, values.getInt("maxTargets", 12)));
        float damage = values.getFloat("damagePerTarget", 6.0F);
        String school = values.getString("school", "irons_spellbooks:evocation");

        Vec3 origin = caster.m_146892_();
        ParticleOptions tracerParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("tracerParticle", "minecraft:electric_spark"));
        ParticleOptions burstParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:crit"));

        // The search is centered on the caster's position, not on origin, so range is measured
        // from there.
        List<LivingEntity> targets = SpellMakerUtil.gatherInRadius(level, caster.m_20182_(), range, caster);
        int fired = 0;
        for (LivingEntity target : targets) {
            // The cap cuts the loop short; candidates past it are left untouched.
            if (fired >= maxTargets) break;
            // Aims at mid-body: for an entity of height 1.8, the point is 0.9 above its position.
            Vec3 targetPoint = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
            if (tracerParticle != null) {
                // Two particles per block of distance, with at least 6. A 10-block shot draws 20,
                // and a 2-block shot still draws 6.
                SpellMakerUtil.spawnParticleLine(level, tracerParticle, origin, targetPoint, Math.max(6, (int) (origin.m_82554_(targetPoint) * 2.0)));
            }
            if (burstParticle != null) {
                // 8 particles spread 0.2 on each axis, with speed 0.02.
                level.m_8767_(burstParticle, targetPoint.f_82479_, targetPoint.f_82480_, targetPoint.f_82481_, 8, 0.2, 0.2, 0.2, 0.02);
            }
            // Each target takes the full damage; it is not split among them.
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            // The counter advances even when both particles failed to resolve, so the cap counts
            // hits, not tracers.
            fired++;
        }
    }
}
