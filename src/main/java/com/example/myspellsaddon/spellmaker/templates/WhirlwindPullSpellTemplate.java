/*
 * Pulls every creature within a radius toward the caster's position and damages each one in a
 * single pass when cast. There is no scheduling, so the whole effect happens on the cast tick.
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

public class WhirlwindPullSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() { return "whirlwind_pull"; }

    @Override
    public String displayName() { return "Whirlwind Pull"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:sweep_attack", "Pull Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("collisionThickness", 6f, "Pull Radius"),
                ParamDef.floatParam("pullStrength", 0.4f, "How Hard Targets Get Pulled In"),
                ParamDef.floatParam("damage", 5f, "Damage"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:sweep_attack"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 center = caster.m_20182_();
        // The pull radius is read from the collisionThickness key, which the parameter list labels
        // Pull Radius, with a default of 6.
        float radius = values.getFloat("collisionThickness", 6f);
        float pull = values.getFloat("pullStrength", 0.4f);
        float damage = values.getFloat("damage", 5f);
        String school = values.getString("school", "irons_spellbooks:evocation");

        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:sweep_attack"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.5, center.f_82481_, values, particle);
        }

        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            Vec3 toward = center.m_82546_(target.m_20182_());
            // When the offset's m_82556_ is below 0.0001, meaning the target is almost exactly at
            // the center, no direction is used and Vec3.f_82478_ is used instead. Otherwise the
            // offset is passed through m_82541_ and scaled by pull.
            Vec3 pullVec = toward.m_82556_() < 0.0001 ? Vec3.f_82478_ : toward.m_82541_().m_82490_(pull);
            // The pull's x and z are added to the target's current motion along with a fixed 0.05
            // upward nudge. The pull's own vertical part is dropped.
            target.m_20256_(target.m_20184_().m_82520_(pullVec.f_82479_, 0.05, pullVec.f_82481_));
            target.f_19864_ = true;
            // Damage is applied after the motion change, so every target in range is both pulled
            // and damaged in the same pass.
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
    }
}
