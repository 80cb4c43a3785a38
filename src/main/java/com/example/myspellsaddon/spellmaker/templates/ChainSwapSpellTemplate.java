/*
 * Swaps places between the caster and the nearest other living entity within maxRange. cast finds
 * the target, reads both positions, shows a particle burst one block above each, teleports each
 * entity to the other's saved spot, then deals the optional damage. Nothing happens when no entity
 * is in range.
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
 * Swaps the caster's position with the nearest living entity in range: a particle burst at both
 * endpoints, then the two positions teleport-swap, then an optional on-swap hit.
 */
public class ChainSwapSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "chain_swap"; }
    @Override public TemplateCategory category() { return TemplateCategory.MOVEMENT; }
    @Override public String displayName() { return "Chain Swap"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:portal", "Particle"),
                ParamDef.floatParam("maxRange", 12f, "Max Swap Range"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("damage", 0f, "Damage On Swap (0 = none)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:portal"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float maxRange = values.getFloat("maxRange", 12f);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:portal"));

        // A null result ends the cast before any particles, movement or damage.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(), maxRange, caster);
        if (target == null) return;

        // Both positions are read before either teleport; reading the caster's position after its
        // move would send the target back onto its own spot.
        Vec3 casterPos = caster.m_20182_();
        Vec3 targetPos = target.m_20182_();

        if (particle != null) {
            // Bursts mark the spots from before the swap, raised one block.
            SpellMakerUtil.sendParticleBurst(level, casterPos.f_82479_, casterPos.f_82480_ + 1, casterPos.f_82481_, values, particle);
            SpellMakerUtil.sendParticleBurst(level, targetPos.f_82479_, targetPos.f_82480_ + 1, targetPos.f_82481_, values, particle);
        }

        // The caster goes to the target's old spot first, then the target goes to the caster's
        // saved spot.
        caster.m_6021_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
        target.m_6021_(casterPos.f_82479_, casterPos.f_82480_, casterPos.f_82481_);

        float damage = values.getFloat("damage", 0f);
        // Only positive damage is dealt, and it comes after the swap, so the target is hit at the
        // caster's old position; the default of 0 makes this a movement-only spell.
        if (damage > 0) {
            String school = values.getString("school", "irons_spellbooks:fire");
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
    }
}
