/*
 * Defines the "detonate" spell template: its parameter list and its cast behaviour. cast finds the
 * nearest living entity to the caster and bursts the mark particle above it. It spawns a carrier
 * entity fallHeight above the target, then queues one task on DelayedTaskScheduler for fuseTicks
 * later. That task re-reads the target's position, bursts the impact particle and damages every
 * living entity in a box around that spot. All parameter values are read once at cast time and
 * captured by the queued lambda.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedStrikeCarrierProjectile;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Detonate — marks the nearest living entity with a particle burst, spawns a
 * carrier visual above it, and after a fuse delay deals area damage around
 * the target's position (only if the target is still alive).
 */
public class DetonateSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "detonate"; }
    @Override public TemplateCategory category() { return TemplateCategory.TARGET_REQUIRED; }
    @Override public String displayName() { return "Detonate"; }

    @Override
    public List<ParamDef> params() {
        // Wrapped in an ArrayList because List.of returns an immutable list, and the shared
        // particle-slot and spell-only parameters are appended below.
        List<ParamDef> params = new ArrayList<>(List.of(
            ParamDef.itemParam("mainVisual", "minecraft:fire_charge", "Visual"),
            ParamDef.floatParam("fallHeight", 15f, "Fall Height"),
            ParamDef.particleParam("markParticle", "minecraft:witch", "Mark Particle"),
            ParamDef.particleParam("particle", "minecraft:flame", "Impact Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
            ParamDef.floatParam("maxRange", 16f, "Max Target Range"),
            ParamDef.floatParam("damage", 25f, "Damage"),
            ParamDef.floatParam("radius", 4f, "Radius"),
            ParamDef.intParam("fuseTicks", 40, "Fuse (ticks)"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        // Adds one particle slot defaulting to flame, then the parameters common to spell-only
        // templates.
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:flame"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override reports true, it has handled the cast and none of the
        // template logic runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float maxRange = values.getFloat("maxRange", 16f);
        // Clamped to at least 1 tick, so a zero or negative fuse still defers the blast by one
        // tick instead of passing a non-positive delay to the scheduler.
        int fuseTicks = Math.max(1, values.getInt("fuseTicks", 40));
        float damage = values.getFloat("damage", 25f);
        float radius = values.getFloat("radius", 4f);
        String school = values.getString("school", "irons_spellbooks:fire");
        // Both particles are resolved once here; a null result only skips its burst and never
        // stops the damage.
        ParticleOptions mark = SpellMakerUtil.resolveParticle(
            values.getResourceLocation("markParticle", "minecraft:witch"));
        ParticleOptions impact = SpellMakerUtil.resolveParticle(
            values.getResourceLocation("particle", "minecraft:flame"));

        // The search is centred on the caster's own position with radius maxRange, and the caster
        // is passed in as well. With no target found, the cast ends before any particle, carrier
        // or scheduled task is created.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(), maxRange, caster);
        if (target == null) return;

        // The mark is placed 0.3 above the target's top: feet y plus its height, e.g. 64 + 1.8 +
        // 0.3 = 66.1.
        if (mark != null) {
            level.m_8767_(mark,
                target.m_20185_(), target.m_20186_() + target.m_20206_() + 0.3, target.m_20189_(),
                15, 0.3, 0.3, 0.3, 0.02);
        }

        // The falling carrier is the reskinnable visual; the mark burst above is not.
        float fallHeight = values.getFloat("fallHeight", 15f);
        Item mainVisual = SpellMakerUtil.resolveItem(
            values.getResourceLocation("mainVisual", "minecraft:fire_charge"));
        CraftedStrikeCarrierProjectile carrier = new CraftedStrikeCarrierProjectile(level, caster);
        SpellMakerUtil.applyVisual(carrier, mainVisual, values.getFloat("mainVisualScale", 1f));
        carrier.setModelId(values.getString("mainVisualModel", ""));
        // The carrier is placed at the target's cast-time x/z and fallHeight above its feet, e.g.
        // y 64 with the default 15 gives y 79. It is not moved again here.
        carrier.m_6034_(target.m_20185_(), target.m_20186_() + fallHeight, target.m_20189_());
        level.m_7967_(carrier);

        // Runs fuseTicks later (40 by default) and captures target, caster, values and the
        // resolved particles.
        DelayedTaskScheduler.schedule(() -> {
            // If the target no longer passes m_6084_ when the fuse ends, nothing happens: no burst
            // and no damage.
            if (!target.m_6084_()) return;
            // The position is read at detonation, not at cast, so the blast lands wherever the
            // target has moved during the fuse.
            Vec3 at = target.m_20182_();
            if (impact != null) {
                SpellMakerUtil.sendParticleBurst(level, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, values, impact);
            }
            // An axis-aligned cube, not a sphere. With radius 4 it spans 8 blocks on each axis, so
            // a corner entity about 6.9 blocks away is still hit.
            AABB area = new AABB(
                at.f_82479_ - radius, at.f_82480_ - radius, at.f_82481_ - radius,
                at.f_82479_ + radius, at.f_82480_ + radius, at.f_82481_ + radius
            );
            // The filter excludes only the caster and entities failing m_6084_, so the marked
            // target itself is hit whenever it lies inside the box.
            for (LivingEntity hit : level.m_6443_(LivingEntity.class, area,
                    e -> e != caster && e.m_6084_())) {
                // The full values object is passed through, so the damageOverTime,
                // dotDurationTicks and dotTickInterval parameters take effect inside applyDamage.
                SpellMakerUtil.applyDamage(level, caster, caster, hit, damage, school, values);
            }
        }, fuseTicks);
    }
}
