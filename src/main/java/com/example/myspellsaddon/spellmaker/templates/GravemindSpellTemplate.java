/*
 * Starts a field around the caster by handing its center, radius, lifetime, spirit damage, speed,
 * turn strength and school to GravemindTracker.arm. After arming, it draws one particle ring at
 * the field's radius, once per cast. The class keeps no state between casts; anything that follows
 * the field over time sits behind arm.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.GravemindTracker;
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

/** Arms a field at the caster's location via {@link GravemindTracker} and draws its edge as a
 *  particle ring. Field duration/radius and spirit damage/speed/turn-strength are exposed. */
public class GravemindSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "gravemind"; }
    @Override public TemplateCategory category() { return TemplateCategory.SUMMON; }
    @Override public String displayName() { return "Gravemind"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:soul", "Field Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "Spirit School"),
                ParamDef.floatParam("radius", 8.0f, "Harvest Field Radius"),
                ParamDef.intParam("durationTicks", 200, "Field Lifetime (ticks)"),
                ParamDef.floatParam("spiritDamage", 6.0f, "Damage a Vengeful Spirit Deals"),
                ParamDef.floatParam("spiritSpeed", 1.0f, "Spirit Homing Speed (blocks/tick)"),
                ParamDef.floatParam("spiritTurnStrength", 0.4f, "Spirit Turn Strength (0-1)")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:soul"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        // A true override result returns before arm is called, so no field is armed and no ring is
        // drawn.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        // This one center feeds both arm and the ring, so the drawn edge matches the armed field.
        Vec3 center = caster.m_20182_();
        float radius = params.getFloat("radius", 8.0f);

        GravemindTracker.arm(caster, center, radius,
                Math.max(1, params.getInt("durationTicks", 200)),
                params.getFloat("spiritDamage", 6.0f),
                Math.max(0.05f, params.getFloat("spiritSpeed", 1.0f)),
                params.getFloat("spiritTurnStrength", 0.4f),
                params.getString("school", "irons_spellbooks:ender"));

        ParticleOptions particle = SpellMakerUtil.resolveParticle(params.getResourceLocation("particle", "minecraft:soul"));
        if (particle != null) {
            // The point count grows with radius but never drops below 16. Radius 8 gives 48
            // points, and radius 2 gives 12, which is raised to 16. The int cast truncates, so
            // radius 2.9 gives 17.
            int pts = Math.max(16, (int) (radius * 6));
            for (int i = 0; i < pts; i++) {
                // The angles step evenly around one full circle, and every point is placed 0.2
                // above the center's y value.
                double angle = i * Math.PI * 2.0 / pts;
                level.m_8767_(particle,
                        center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + 0.2,
                        center.f_82481_ + Math.sin(angle) * radius,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }
}
