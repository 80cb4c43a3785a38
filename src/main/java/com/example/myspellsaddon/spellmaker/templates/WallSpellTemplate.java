/*
 * Casts a one-shot wall of hit zones lined up sideways in front of the caster. cast reads the
 * parameters and places a centre point wallDistance along the look vector. It then spreads
 * segmentCount points evenly across that centre along a horizontal perpendicular. At each point it
 * sends a particle burst and applies the effect, and any damage, to every living entity other than
 * the caster inside a cube around the point.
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
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class WallSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() { return "wall"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.SUMMON; }

    @Override
    public String displayName() { return "Wall"; }

    @Override
    public List<ParamDef> params() {
        // Mutable copy, so one particle slot and the spell-only parameters can be appended after
        // this template's own entries.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:cloud", "Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("damage", 0.0f, "Damage Per Zone (0 = none)"),
                ParamDef.mobEffectParam("effect", "minecraft:slowness", "Effect (optional)"),
                ParamDef.intParam("effectDurationTicks", 60, "Effect Duration (ticks)"),
                ParamDef.intParam("effectAmplifier", 0, "Effect Amplifier"),
                ParamDef.intParam("segmentCount", 5, "Segment Count"),
                ParamDef.floatParam("segmentSpacing", 1.5f, "Segment Spacing"),
                ParamDef.floatParam("segmentRadius", 1.2f, "Segment Radius"),
                ParamDef.floatParam("wallDistance", 3.0f, "Distance In Front Of Caster")));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:cloud"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell override handles the cast, the wall is not built.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float damage = values.getFloat("damage", 0.0f);
        String school = values.getString("school", "irons_spellbooks:fire");
        MobEffect effect = SpellMakerUtil.resolveMobEffect(
                values.getResourceLocation("effect", "minecraft:slowness"));
        int effectDurationTicks = Math.max(1, values.getInt("effectDurationTicks", 60));
        int effectAmplifier = Math.max(0, values.getInt("effectAmplifier", 0));

        // At least one segment; spacing, radius and distance below are used as given.
        int segmentCount = Math.max(1, values.getInt("segmentCount", 5));
        float segmentSpacing = values.getFloat("segmentSpacing", 1.5f);
        float segmentRadius = values.getFloat("segmentRadius", 1.2f);
        float wallDistance = values.getFloat("wallDistance", 3.0f);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:cloud"));

        Vec3 look = caster.m_20154_();
        // The look vector is scaled as it is, so the wall centre can sit above or below the caster
        // when looking up or down.
        Vec3 center = caster.m_20182_().m_82549_(look.m_82490_(wallDistance));
        // horizontal vector perpendicular to the look direction; looking straight up or down leaves
        // no horizontal part, and the wall then lies across +Z
        Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_);
        // Normalising makes segmentSpacing a distance in blocks at any pitch; the threshold
        // catches a near-vertical look, where the perpendicular is almost zero.
        right = right.m_82556_() < 1e-4 ? new Vec3(-1, 0, 0) : right.m_82541_();

        // Centres the row on the wall centre. 5 segments give offsets -2..2 times 1.5, spanning -3
        // to 3 blocks; 4 segments give -1.5, -0.5, 0.5 and 1.5, spanning -2.25 to 2.25.
        double half = (segmentCount - 1) / 2.0;
        for (int i = 0; i < segmentCount; i++) {
            Vec3 point = center.m_82549_(right.m_82490_((i - half) * segmentSpacing));
            if (particle != null) {
                SpellMakerUtil.sendParticleBurst(level, point.f_82479_, point.f_82480_ + 0.5, point.f_82481_, values, particle);
            }

            // A cube with side 2 × segmentRadius. With the defaults, each box is 2.4 wide while
            // centres are 1.5 apart, so neighbours overlap, and an entity in an overlap is
            // processed by both segments.
            AABB area = new AABB(point.f_82479_ - segmentRadius, point.f_82480_ - segmentRadius, point.f_82481_ - segmentRadius,
                    point.f_82479_ + segmentRadius, point.f_82480_ + segmentRadius, point.f_82481_ + segmentRadius);
            // Only the caster is excluded; every other living entity in the box is affected.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, area, e -> e != caster)) {
                // The effect is applied before damage; a null effect, from an id that does not
                // resolve, leaves only the damage.
                if (effect != null) {
                    target.m_7292_(new MobEffectInstance(effect, effectDurationTicks, effectAmplifier, false, true));
                }
                // Default damage is 0, so the wall applies only the effect unless damage is
                // raised; negative values also deal nothing.
                if (damage > 0.0f) {
                    target.m_6469_(SpellMakerUtil.resolveDamageSource(level, caster, caster, school), damage);
                }
            }
        }
    }
}
