/*
 * Defines a hold-to-cast chain spell. Each cast call acts as one pulse: unless a bound spell
 * override takes over, it traces a line outward from just in front of the caster and takes the
 * first entity gathered on it. It then draws a particle chain to that entity, damages it and adds
 * a pull toward the caster to its velocity. Parameter names and defaults declared in params are
 * read back by the same strings in cast, so both places must change together.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;
import com.example.myspellsaddon.spells.GenericTemplateSpell;

import io.redspace.ironsspellbooks.api.spells.CastType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A continuous (hold to cast) chain that damages the first entity along the
 * caster's line of sight and pulls it toward the caster.
 */
public class ChainWhipHoldSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() {
        return "chain_whip_hold";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.HOLD_TO_CAST;
    }

    @Override
    public String displayName() {
        return "Chain Whip (Hold to Cast)";
    }

    @Override
    public CastType castType() {
        return CastType.CONTINUOUS;
    }

    @Override
    public int maxHoldTicks() {
        return GenericTemplateSpell.HOLD_TO_CAST_MAX_TICKS;
    }

    @Override
    public List<ParamDef> params() {
        // The list is copied into an ArrayList because the fixed List.of result cannot take the
        // shared spell-only parameters appended below.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("chainParticle", "minecraft:crit", "Chain Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 10f, "Chain Range"),
                ParamDef.floatParam("thickness", 0.5f, "Chain Collision Thickness"),
                ParamDef.floatParam("damagePerPulse", 1.5f, "Damage Per Pulse (fired roughly every 10 ticks while held)"),
                ParamDef.floatParam("pullStrength", 0.35f, "Pull-In Force Per Pulse")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 from = caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(0.5));
        float range = values.getFloat("range", 10f);
        Vec3 to = from.m_82549_(caster.m_20154_().m_82490_(range));
        // A floor of 0.1 keeps a zero or negative thickness from collapsing the collision width.
        float thickness = Math.max(0.1f, values.getFloat("thickness", 0.5f));
        String school = values.getString("school", "irons_spellbooks:evocation");
        ParticleOptions chainParticle =
                SpellMakerUtil.resolveParticle(values.getResourceLocation("chainParticle", "minecraft:crit"));

        List<LivingEntity> onLine = SpellMakerUtil.gatherAlongLine(level, from, to, caster, thickness);
        if (onLine.isEmpty()) return;
        // Only index 0 is hit, so which entity is struck depends on the order gatherAlongLine
        // returns.
        LivingEntity target = onLine.get(0);
        if (chainParticle != null) {
            SpellMakerUtil.spawnParticleLine(level, chainParticle, from,
                    target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0), 8);
        }
        SpellMakerUtil.applyDamage(level, caster, caster, target,
                values.getFloat("damagePerPulse", 1.5f), school, values);
        float pullStrength = values.getFloat("pullStrength", 0.35f);
        Vec3 toward = caster.m_20182_().m_82546_(target.m_20182_());
        // A squared length above 1.0e-4 (0.01 blocks) is required before normalizing, so a target
        // standing on the caster's position is not pulled along a degenerate direction.
        if (toward.m_82556_() > 1.0e-4) {
            Vec3 pull = toward.m_82541_().m_82490_(pullStrength);
            // The horizontal pull is added at full strength, while the vertical part is clamped to
            // zero or more and scaled by 0.4, so the pull never drags downward; a straight-up
            // direction with strength 0.35 adds 0.14 upward.
            target.m_20256_(target.m_20184_().m_82520_(pull.f_82479_, Math.max(pull.f_82480_, 0) * 0.4, pull.f_82481_));
            target.f_19864_ = true;
        }
    }
}
