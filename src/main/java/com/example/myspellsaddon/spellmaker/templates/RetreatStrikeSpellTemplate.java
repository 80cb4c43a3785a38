/*
 * Defines a movement spell that, in a single cast, strikes around the caster and then moves the
 * caster backward. cast records the starting position first. The particle burst, the radius gather
 * and the teleport destination all use that one point, so their order relative to the move does
 * not change where they apply. Each gathered target takes damage and a timed effect built from the
 * root params. Then a horizontal backward direction is taken from the look, and the caster is
 * placed retreatDistance blocks along it at the original height.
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

// ---------------------------------------------------------------------------
// Retreat Strike: an instant AoE strike centered on the caster's original
// position, rooting struck targets, followed by an instant backward teleport
// away from it.
// ---------------------------------------------------------------------------
public class RetreatStrikeSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "retreat_strike"; }
    @Override public TemplateCategory category() { return TemplateCategory.MOVEMENT; }
    @Override public String displayName() { return "Retreat Strike"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:sweep_attack", "Strike Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("retreatDistance", 6f, "How Far Backward the Caster Leaps"),
                ParamDef.floatParam("strikeRadius", 4f, "Strike Radius Around the Caster's ORIGINAL Position"),
                ParamDef.floatParam("damage", 12f, "Strike Damage"),
                ParamDef.intParam("rootDurationTicks", 50, "Root (Heavy Slowness) Duration on Struck Targets"),
                ParamDef.intParam("rootAmplifier", 4, "Root Slowness Amplifier"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        // This adds one extra particle slot, also defaulting to sweep_attack, on top of the single
        // "particle" param above.
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:sweep_attack"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // If a bound spell override handles the cast, neither the strike nor the retreat happens.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // This position is captured before the teleport, and the destination is measured from it
        // rather than from wherever the caster ends up.
        Vec3 originalPos = caster.m_20182_();
        float strikeRadius = values.getFloat("strikeRadius", 4f);
        float damage = values.getFloat("damage", 12f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        // The duration is floored at 1 tick and the amplifier at 0, so a negative setting falls
        // back to the weakest value; for example, an amplifier of -3 becomes 0.
        int rootDuration = Math.max(1, values.getInt("rootDurationTicks", 50));
        int rootAmplifier = Math.max(0, values.getInt("rootAmplifier", 4));

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:sweep_attack"));
        if (particle != null) {
            // The burst is drawn 0.5 blocks above the recorded position.
            SpellMakerUtil.sendParticleBurst(level, originalPos.f_82479_, originalPos.f_82480_ + 0.5,
                    originalPos.f_82481_, values, particle);
        }

        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, originalPos, strikeRadius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_, rootDuration, rootAmplifier, false, true));
        }

        // Horizontal direction opposite the caster's look; straight down/up looks fall back to -Z.
        Vec3 backward = caster.m_20154_().m_82490_(-1);
        // Dropping the vertical part lets a caster who looks partly down still retreat level. For
        // example, a look of (0, -0.6, 0.8) becomes backward (0, 0, -0.8), which normalizes to (0,
        // 0, -1).
        backward = new Vec3(backward.f_82479_, 0, backward.f_82481_);
        // The length check is on the squared length, so it catches looks that are nearly vertical,
        // where little horizontal part remains. The retreat then always has a usable direction.
        if (backward.m_82556_() < 0.0001) backward = new Vec3(0, 0, -1);
        else backward = backward.m_82541_();

        float retreatDistance = values.getFloat("retreatDistance", 6f);
        // The destination keeps the original Y. For example, the default 6 from (10, 64, 10) with
        // backward (0, 0, -1) gives (10, 64, 4).
        Vec3 dest = originalPos.m_82549_(backward.m_82490_(retreatDistance));
        caster.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        caster.f_19864_ = true;
    }
}
