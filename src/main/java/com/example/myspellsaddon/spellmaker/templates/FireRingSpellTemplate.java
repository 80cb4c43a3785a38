/*
 * Deals one instant ring of damage around the caster. A 24-point particle circle is drawn at the
 * outer radius. Then every entity gathered within the outer radius, but not closer than the inner
 * radius, is damaged and optionally set burning.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class FireRingSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "fire_ring"; }
    @Override public String displayName() { return "Fire Ring"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
            ParamDef.particleParam("particle", "minecraft:flame", "Ring Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
            ParamDef.floatParam("innerRadius", 1.5f, "Inner Radius (Safe Zone)"),
            ParamDef.floatParam("outerRadius", 5f, "Outer Radius"),
            ParamDef.floatParam("damage", 8f, "Damage"),
            ParamDef.intParam("burnSeconds", 4, "Seconds On Fire"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:flame"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        float inner = Math.max(0f, values.getFloat("innerRadius", 1.5f));
        // Outer is kept at least 0.5 beyond inner so the ring always has width: inner 1.5 with
        // outer 1 gives an outer of 2.0.
        float outer = Math.max(inner + 0.5f, values.getFloat("outerRadius", 5f));
        float damage = values.getFloat("damage", 8f);
        // Negative burn times become 0, which skips the burn step below.
        int burnSeconds = Math.max(0, values.getInt("burnSeconds", 4));
        String school = values.getString("school", "irons_spellbooks:fire");

        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:flame"));
        Vec3 center = caster.m_20182_();

        // Draw a thin ring of outer-radius particles at the floor.
        if (particle != null) {
            // The 24 points are 15° apart; at the default outer radius of 5, neighbouring points
            // are about 1.3 blocks apart (2π·5/24).
            int points = 24;
            for (int i = 0; i < points; i++) {
                double angle = i * Math.PI * 2.0 / points;
                double px = center.f_82479_ + Math.cos(angle) * outer;
                double pz = center.f_82481_ + Math.sin(angle) * outer;
                // One particle per point, with zero spread and speed, 0.2 above the centre's
                // height.
                level.m_8767_(particle, px, center.f_82480_ + 0.2, pz, 1, 0, 0, 0, 0);
            }
        }

        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, outer, caster)) {
            // Comparing squared distances avoids a square root. With inner 1.5 the limit is 2.25,
            // so a target 1.2 blocks away (1.44) is skipped, while one exactly 1.5 away is hit.
            if (target.m_20182_().m_82557_(center) < inner * inner) continue; // inside the safe zone
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            if (burnSeconds > 0) target.m_20254_(burnSeconds);
        }
    }
}
