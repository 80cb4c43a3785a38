/*
 * Sends a series of growing rings outward from a point chosen by getTargetedPoint within aimRange.
 * cast() clamps the ring count to 1..16 and calls ring() with the start radius and an empty set of
 * hit UUIDs. Each ring() call draws its circle of particles and damages band targets not yet in
 * the set. It then schedules the next call after waveIntervalTicks, with the radius increased by
 * radiusStep. The centre, values and hit set are shared by every call in one cast, which limits
 * each entity to a single hit.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * "Expanding Ring" — rings around the targeted point (within {@code aimRange}), each one LARGER
 * than the last by {@code radiusStep}. Each ring damages only the band its perimeter currently
 * passes through, and a per-cast "already hit" set ensures each target is damaged at most once.
 */
public class ExpandingRingSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound for waveCount, applied in cast().
     */
    private static final int MAX_WAVES = 16;

    @Override public String id() { return "expanding_ring"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Expanding Ring"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>();

        // ── Mechanic-specific ────────────────────────────────────────
        list.addAll(List.of(
            ParamDef.particleParam("particle", "minecraft:electric_spark", "Ring Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
            ParamDef.floatParam("aimRange", 18.0f, "Aim Range"),
            ParamDef.floatParam("startRadius", 2.0f, "First Ring Radius"),
            ParamDef.floatParam("radiusStep", 1.5f, "Radius Added Per Ring"),
            ParamDef.floatParam("ringThickness", 1.0f, "Ring Damage Band Thickness"),
            ParamDef.intParam("waveCount", 5, "Number of Rings (capped at 16)"),
            ParamDef.intParam("waveIntervalTicks", 8, "Ticks Between Rings"),
            ParamDef.floatParam("damage", 6.0f, "Damage Per Ring"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));

        // ── Shared: 1 particle slot + spell-only ─────────────────────
        list.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:electric_spark"));
        list.addAll(SpellMakerUtil.spellOnlyParams());

        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("aimRange", 18.0f));
        int waveCount = Math.min(MAX_WAVES, Math.max(1, values.getInt("waveCount", 5)));
        // A new HashSet is created per cast, so separate casts never share hit records.
        ring(level, caster, values, center, values.getFloat("startRadius", 2.0f), 0, waveCount, new HashSet<>());
    }

    private void ring(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center, float radius,
            int waveIndex, int waveCount, Set<UUID> hit) {
        // Stops without rescheduling once the caster fails m_6084_ or waveCount rings have run;
        // the ring at index waveCount - 1 is the last.
        if (!caster.m_6084_() || waveIndex >= waveCount) return;
        float band = values.getFloat("ringThickness", 1.0f);
        float damage = values.getFloat("damage", 6.0f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:electric_spark"));

        // Particle count scales with the radius, 6 points per unit with a floor of 8: radius 2
        // gives 12 points, and radius 1 gives 8.
        int points = Math.max(8, (int) (radius * 6));
        if (particle != null) {
            for (int i = 0; i < points; i++) {
                double a = (Math.PI * 2 * i) / points;
                level.m_8767_(particle, center.f_82479_ + Math.cos(a) * radius, center.f_82480_ + 0.2,
                        center.f_82481_ + Math.sin(a) * radius, 1, 0, 0, 0, 0);
            }
        }
        // The query radius is widened by band so that entities just beyond the ring line reach the
        // distance filter below.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius + band, caster)) {
            // The distance is measured to the centre point with its y coordinate replaced by the
            // target's m_20186_() value.
            double d = target.m_20182_().m_82554_(new Vec3(center.f_82479_, target.m_20186_(), center.f_82481_));
            // Only targets at radius - band or farther from the centre pass, inside the gather
            // radius of radius + band; radius 2 with band 1 covers 1 to 3. hit.add returns false
            // for a UUID already present, so anyone struck by an earlier ring is skipped.
            if (d >= radius - band && hit.add(target.m_20148_())) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            }
        }
        int interval = Math.max(1, values.getInt("waveIntervalTicks", 8));
        // Ring n has radius start + n × step; with the defaults of 2 and 1.5, the five rings have
        // radii 2, 3.5, 5, 6.5 and 8.
        float nextRadius = radius + values.getFloat("radiusStep", 1.5f);
        // The interval is floored at 1 tick, and the same hit set is passed on so exclusions
        // persist across rings.
        DelayedTaskScheduler.schedule(() -> ring(level, caster, values, center, nextRadius, waveIndex + 1, waveCount, hit), interval);
    }
}
