/*
 * Fires a block bolt that can bounce off walls; on each bounce, it fans child bolts out from the
 * contact point. cast sets the main bolt's visual, impact damage and radius, trail and bounce
 * limit, and registers a bounce callback. The bolt calls that callback with the contact point, and
 * the callback reads the bolt's current motion as the reflected direction for spawnSplitFan.
 * spawnSplitFan spreads the children evenly about that direction by turning it around the vertical
 * axis with rotateAroundY. All tuning comes from the shared ParamValues, which are read again on
 * every bounce.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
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

public class WallSplitSpellTemplate implements SpellMakerTemplate {

    /**
     * Caps the requested bounce count; cast clamps it into 0..6.
     */
    private static final int MAX_BOUNCES = 6;
    /**
     * Caps children per bounce; with six bounces, one cast can produce at most 36 children.
     */
    private static final int MAX_SPLIT_COUNT = 6;

    @Override
    public String id() { return "wall_split"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.TRICK_SHOT; }

    @Override
    public String displayName() { return "Wall Split"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("mainBlockVisual", "minecraft:iron_block", "Main Bolt Block Visual"),
                ParamDef.itemParam("splitBlockVisual", "minecraft:iron_nugget", "Split Bolt Block Visual"),
                ParamDef.particleParam("trailParticle", "minecraft:crit", "Trail Particle"),
                ParamDef.particleParam("burstParticle", "minecraft:crit", "Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("speed", 1.8f, "Bolt Speed (blocks/tick)"),
                ParamDef.intParam("maxBounces", 3, "Max Wall Bounces (capped at " + MAX_BOUNCES + ")"),
                ParamDef.floatParam("bounceRestitution", 0.75f, "Bounce Speed Retention (1.0 = no loss)"),
                ParamDef.floatParam("mainDamage", 6.0f, "Main Bolt's Own Final Impact Damage"),
                ParamDef.floatParam("mainRadius", 1.5f, "Main Bolt's Own Final Impact Radius"),
                ParamDef.intParam("splitCount", 3, "Child Bolts Fanned Out on Every Bounce (capped at " + MAX_SPLIT_COUNT + ")"),
                ParamDef.floatParam("splitSpreadDegrees", 35.0f, "Fan Spread Around the Reflected Direction"),
                ParamDef.floatParam("splitSpeed", 1.4f, "Child Bolt Speed (blocks/tick)"),
                ParamDef.floatParam("splitDamage", 3.0f, "Damage Per Child Bolt"),
                ParamDef.floatParam("splitRadius", 1.0f, "Per-Child Impact Radius"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell override handles the cast, no bolt is fired.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        Vec3 dir = caster.m_20154_();
        // Spawns half a block ahead along the look vector, measured from the caster's m_146892_
        // point.
        Vec3 origin = caster.m_146892_().m_82549_(dir.m_82490_(0.5));
        // Speeds below 0.05 are raised to 0.05; the restitution read below is passed on unclamped.
        float speed = Math.max(0.05f, values.getFloat("speed", 1.8f));
        int maxBounces = Math.min(MAX_BOUNCES, Math.max(0, values.getInt("maxBounces", 3)));
        float restitution = values.getFloat("bounceRestitution", 0.75f);

        CraftedBlockBoltProjectile bolt = new CraftedBlockBoltProjectile(level, caster);
        bolt.configure(values, "mainBlockVisual", "minecraft:iron_block");
        bolt.setImpactStats(
                values.getFloat("mainDamage", 6.0f),
                values.getFloat("mainRadius", 1.5f),
                SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:crit")));
        bolt.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("trailParticle", "minecraft:crit")));
        bolt.setBounce(maxBounces, restitution);
        // The callback captures the bolt itself, so it reads the bolt's motion at the moment of
        // the bounce; it spawns no fan unless the caster check passes.
        bolt.setOnBounce(point -> {
            if (caster.m_6084_()) {
                spawnSplitFan(level, caster, values, point, bolt.m_20184_());
            }
        });

        bolt.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        // Zero inaccuracy, so the bolt flies exactly along the look direction.
        bolt.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0.0f);
        level.m_7967_(bolt);
    }

    private void spawnSplitFan(ServerLevel level, LivingEntity caster, ParamValues values,
                               Vec3 point, Vec3 reflectedDir) {
        int splitCount = Math.min(MAX_SPLIT_COUNT, Math.max(1, values.getInt("splitCount", 3)));
        float spreadDeg = values.getFloat("splitSpreadDegrees", 35.0f);
        float splitSpeed = Math.max(0.05f, values.getFloat("splitSpeed", 1.4f));

        // Motion that is almost zero gives no usable direction, so the fan falls back to +Z.
        Vec3 base = reflectedDir.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : reflectedDir.m_82541_();

        for (int i = 0; i < splitCount; i++) {
            // spread children evenly from -spread to +spread around the reflected direction
            double t = splitCount == 1 ? 0.0 : (-1.0 + (2.0 * i) / (splitCount - 1));
            // t runs from -1 to 1. 3 children at 35 degrees turn by -35, 0 and 35; 4 children turn
            // by -35, about -11.7, about 11.7 and 35; a single child keeps the base direction.
            double angleRad = Math.toRadians(spreadDeg * t);
            Vec3 childDir = rotateAroundY(base, angleRad);

            CraftedBlockBoltProjectile child = new CraftedBlockBoltProjectile(level, caster);
            child.configure(values, "splitBlockVisual", "minecraft:iron_nugget");
            child.setImpactStats(
                    values.getFloat("splitDamage", 3.0f),
                    values.getFloat("splitRadius", 1.0f),
                    SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:crit")));
            // Resolved for each child. The trail is set only when it resolves, with the extra
            // argument 2, while the main bolt gets its trail even when the particle is null.
            ParticleOptions trail = SpellMakerUtil.resolveParticle(values.getResourceLocation("trailParticle", "minecraft:crit"));
            if (trail != null) {
                child.setTrailParticle(trail, 2);
            }
            // Every child starts at the bounce point and flies at splitSpeed, floored at 0.05,
            // with no inaccuracy.
            child.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);
            child.m_6686_(childDir.f_82479_, childDir.f_82480_, childDir.f_82481_, splitSpeed, 0.0f);
            level.m_7967_(child);
        }
    }

    /**
     * Rotates about the vertical axis and keeps the vertical component, so a fan built from a
     * downward reflection stays tilted; base (0, 0, 1) turned 90 degrees gives (1, 0, 0).
     */
    private static Vec3 rotateAroundY(Vec3 v, double angleRad) {
        double cos = Math.cos(angleRad);
        double sin = Math.sin(angleRad);
        return new Vec3(v.f_82479_ * cos + v.f_82481_ * sin, v.f_82480_, -v.f_82479_ * sin + v.f_82481_ * cos);
    }
}
