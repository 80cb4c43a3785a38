/*
 * Fires one of two projectile modes, chosen per cast by the chargedModeEnabled flag. Both modes
 * spawn a CraftedBlockBoltProjectile half a unit along dir from the point given by m_146892_ and
 * launch it at a floored speed. Both call setImpactStats(0, 0, null) and attach their own damage
 * logic. The wave mode reschedules waveTick one tick at a time through DelayedTaskScheduler to
 * sweep a line of targets. The slug mode deals damage from its direct-hit callback, and
 * watchSlugRange only enforces the range and caster checks. Each loop ends once its projectile
 * reports m_213877_.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * "The Epitaph" — a spell that fires in one of two modes.
 *
 * Wave mode: a {@link CraftedBlockBoltProjectile} travels forward; every tick, anything along a
 * front {@code waveWidth} wide at its position, perpendicular to the travel direction, takes
 * {@code waveDamagePerTick} and gets the cold effect. The wave ends at {@code waveRange} or when
 * the caster dies.
 *
 * Charged mode: a single fast slug whose direct hit deals {@code slugBaseDamage} times
 * {@code critMultiplier}; it is discarded past {@code slugRange} or when the caster dies.
 */
public class EpitaphSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "epitaph"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "The Epitaph"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>();

        // ── Mechanic-specific ────────────────────────────────────────
        list.addAll(List.of(
            ParamDef.boolParam("chargedModeEnabled", false, "Charged Mode: Pin-Point Slug Instead of the Horizontal Wave"),
            ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
            ParamDef.particleParam("burstParticle", "minecraft:crit", "Impact Particle"),
            ParamDef.itemParam("waveBlockVisual", "minecraft:blue_ice", "Wave Block Visual"),
            ParamDef.particleParam("waveTrailParticle", "minecraft:snowflake", "Wave Trail Particle"),
            ParamDef.floatParam("waveSpeed", 1.2f, "Wave Travel Speed (blocks/tick)"),
            ParamDef.floatParam("waveRange", 16.0f, "Wave Max Range"),
            ParamDef.floatParam("waveWidth", 4.0f, "Wave Horizontal Width"),
            ParamDef.floatParam("waveDamagePerTick", 1.5f, "Damage Applied Per Tick to Anyone Caught in the Wave"),
            ParamDef.mobEffectParam("coldEffect", "minecraft:slowness", "Cold AoE Effect"),
            ParamDef.intParam("coldAmplifier", 2, "Cold Effect Amplifier"),
            ParamDef.intParam("coldDurationTicks", 40, "Cold Effect Duration (ticks)"),
            ParamDef.itemParam("slugBlockVisual", "minecraft:iron_nugget", "Slug Block Visual"),
            ParamDef.particleParam("slugTrailParticle", "minecraft:crit", "Slug Trail Particle"),
            ParamDef.floatParam("slugSpeed", 5.0f, "Slug Speed (blocks/tick — hyper-velocity)"),
            ParamDef.floatParam("slugRange", 40.0f, "Slug Max Range"),
            ParamDef.floatParam("slugBaseDamage", 6.0f, "Slug Base Damage"),
            ParamDef.floatParam("critMultiplier", 4.0f, "Flat Bonus Multiplier on the Slug's Direct Hit (stands in for the source weapon's crit)"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));

        // ── Shared: spell-only ───────────────────────────────────────
        list.addAll(SpellMakerUtil.spellOnlyParams());

        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Exactly one mode runs per cast; the default of false selects the wave.
        if (values.getBoolean("chargedModeEnabled", false)) {
            fireSlug(level, caster, values);
        } else {
            fireWave(level, caster, values);
        }
    }

    private void fireWave(ServerLevel level, LivingEntity caster, ParamValues values) {
        Vec3 dir = caster.m_20154_();
        // origin is computed once and passed to the tick loop, so range is always measured from
        // this launch point, not from wherever the caster later stands.
        Vec3 origin = caster.m_146892_().m_82549_(dir.m_82490_(0.5));
        // Speed is floored at 0.05, so a zero or negative setting still launches the projectile.
        float speed = Math.max(0.05f, values.getFloat("waveSpeed", 1.2f));
        float range = values.getFloat("waveRange", 16.0f);
        // Width is floored at 0.5, but range and damage are not clamped. A range of 0 or less
        // discards the wave on the first waveTick, because every distance is at least 0.
        float width = Math.max(0.5f, values.getFloat("waveWidth", 4.0f));
        float damagePerTick = values.getFloat("waveDamagePerTick", 1.5f);
        String school = values.getString("school", "irons_spellbooks:ice");

        CraftedBlockBoltProjectile wave = new CraftedBlockBoltProjectile(level, caster);
        wave.configure(values, "waveBlockVisual", "minecraft:blue_ice");
        wave.setImpactStats(0.0f, 0.0f, null);
        wave.m_20242_(true);
        wave.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("waveTrailParticle", "minecraft:snowflake")));
        // The entity-hit callback only returns true and does nothing else; the wave's damage comes
        // from waveTick.
        wave.setOnEntityHit((lvl, target) -> true);
        wave.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        wave.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0.0f);
        level.m_7967_(wave);

        MobEffect coldEffect = SpellMakerUtil.resolveMobEffect(values.getResourceLocation("coldEffect", "minecraft:slowness"));
        // waveTick is called directly here, so the first sweep happens on the same tick the wave
        // is added to the level.
        waveTick(level, caster, wave, origin, dir, range, width, damagePerTick, school, coldEffect, values);
    }

    private void waveTick(ServerLevel level, LivingEntity caster, CraftedBlockBoltProjectile wave, Vec3 origin, Vec3 dir,
            float range, float width, float damagePerTick, String school, MobEffect coldEffect, ParamValues values) {
        // When m_213877_ reports true, the loop ends without discarding or rescheduling. Otherwise
        // the wave is discarded once the caster fails m_6084_ or the wave is at least range from
        // origin.
        if (wave.m_213877_()) return;
        if (!caster.m_6084_() || wave.m_20182_().m_82554_(origin) >= range) {
            wave.m_146870_();
            return;
        }
        // Front perpendicular to the travel direction, centered on the wave.
        Vec3 pos = wave.m_20182_();
        // The helper axis is (0,1,0) unless dir's y component has a magnitude of 0.99 or more, in
        // which case (1,0,0) is used. This keeps the helper from being nearly parallel to dir when
        // right is derived from it.
        Vec3 arbitrary = Math.abs(dir.f_82480_) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 right = dir.m_82537_(arbitrary).m_82541_();
        // from and to lie on either side of pos along right, each offset by width / 2; the default
        // width of 4 puts each end 2 units out.
        Vec3 from = pos.m_82546_(right.m_82490_(width / 2.0));
        Vec3 to = pos.m_82549_(right.m_82490_(width / 2.0));
        int coldAmp = Math.max(0, values.getInt("coldAmplifier", 2));
        // Cold settings are re-read on every tick. The duration is floored at 1 and the amplifier
        // at 0.
        int coldDur = Math.max(1, values.getInt("coldDurationTicks", 40));
        // Targets are re-gathered every tick with no record of earlier hits. Anyone who stays on
        // the line is damaged and re-chilled on each tick while the wave passes.
        for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, from, to, caster, 1.0)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damagePerTick, school, values);
            if (coldEffect != null) {
                target.m_7292_(new MobEffectInstance(coldEffect, coldDur, coldAmp, false, true));
            }
        }
        // The closure carries every argument unchanged, so each later tick uses the same origin,
        // direction, width and limits captured at launch.
        DelayedTaskScheduler.schedule(() -> waveTick(level, caster, wave, origin, dir, range, width, damagePerTick, school, coldEffect, values), 1);
    }

    private void fireSlug(ServerLevel level, LivingEntity caster, ParamValues values) {
        Vec3 dir = caster.m_20154_();
        Vec3 origin = caster.m_146892_().m_82549_(dir.m_82490_(0.5));
        // Speed uses the same 0.05 floor as the wave.
        float speed = Math.max(0.05f, values.getFloat("slugSpeed", 5.0f));
        float range = values.getFloat("slugRange", 40.0f);
        float baseDamage = values.getFloat("slugBaseDamage", 6.0f);
        // The multiplier is floored at 1 so it cannot shrink the base damage. With the defaults, a
        // direct hit deals 6 × 4 = 24.
        float critMultiplier = Math.max(1.0f, values.getFloat("critMultiplier", 4.0f));
        String school = values.getString("school", "irons_spellbooks:ice");

        CraftedBlockBoltProjectile slug = new CraftedBlockBoltProjectile(level, caster);
        slug.configure(values, "slugBlockVisual", "minecraft:iron_nugget");
        slug.setImpactStats(0.0f, 0.0f, null);
        slug.m_20242_(true);
        slug.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("slugTrailParticle", "minecraft:crit")));
        // The damage is computed inside the callback from values captured at launch; it is the
        // only damage this method sets up for the slug.
        slug.setOnDirectHit((lvl, hit) -> SpellMakerUtil.applyDamage(lvl, caster, caster, hit, baseDamage * critMultiplier, school, values));
        slug.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        slug.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0.0f);
        level.m_7967_(slug);
        // The watcher starts right away, so the range and caster checks begin on the launch tick.
        watchSlugRange(level, caster, slug, origin, range);
    }

    /**
     * Uses the same stopping rules as waveTick but deals no damage. A range of 0 or less discards
     * the slug on the first check.
     */
    private void watchSlugRange(ServerLevel level, LivingEntity caster, CraftedBlockBoltProjectile slug, Vec3 origin, float range) {
        if (slug.m_213877_()) return;
        if (!caster.m_6084_() || slug.m_20182_().m_82554_(origin) >= range) {
            slug.m_146870_();
            return;
        }
        DelayedTaskScheduler.schedule(() -> watchSlugRange(level, caster, slug, origin, range), 1);
    }
}
