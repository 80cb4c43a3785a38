/*
 * Launches the caster upward and then fires rings of projectiles outward while the barrage lasts.
 * cast sets the caster's motion and starts barrageTick. That method reschedules itself every tick
 * through DelayedTaskScheduler and calls fireRing on every pulseInterval-th tick. fireRing spawns
 * evenly spaced horizontal projectiles, and each one gets its own per-tick watchBulletRange loop
 * that discards it once it travels past the range or the caster fails the m_6084_ check.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class AirborneSpinBarrageSpellTemplate implements SpellMakerTemplate {
    /**
     * The upper clamp for bulletsPerPulse, matching the "capped at 16" parameter label.
     */
    private static final int MAX_BULLETS_PER_PULSE = 16;

    @Override
    public String id() {
        return "airborne_spin_barrage";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Airborne Spin Barrage";
    }

    @Override
    public List<ParamDef> params() {
        // Mutable so the spell-only parameters can be appended. Bullet settings are read again for
        // every bullet, not cached at cast time.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("bulletBlockVisual", "minecraft:iron_nugget", "Bullet Block Visual"),
                ParamDef.particleParam("trailParticle", "minecraft:crit", "Bullet Trail Particle"),
                ParamDef.particleParam("burstParticle", "minecraft:crit", "Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("jumpStrength", 0.9f, "Upward Launch Strength"),
                ParamDef.intParam("barrageDurationTicks", 30, "How Long the Barrage Fires While Airborne (ticks)"),
                ParamDef.intParam("pulseIntervalTicks", 4, "Ticks Between Each Ring of Shots"),
                ParamDef.intParam("bulletsPerPulse", 8, "Bullets Per Ring (capped at 16)"),
                ParamDef.floatParam("bulletSpeed", 1.8f, "Bullet Speed (blocks/tick)"),
                ParamDef.floatParam("bulletRange", 12.0f, "Bullet Max Range"),
                ParamDef.floatParam("bulletDamage", 3.0f, "Damage Per Bullet"),
                ParamDef.floatParam("bulletImpactRadius", 0.5f, "Per-Bullet Impact Radius"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float jumpStrength = values.getFloat("jumpStrength", 0.9f);
        // Keeps the first and third components of the caster's current motion and replaces the
        // second with jumpStrength.
        caster.m_20334_(caster.m_20184_().f_82479_, jumpStrength, caster.m_20184_().f_82481_);
        caster.f_19864_ = true;
        caster.f_19789_ = 0f;

        // Both values are clamped to at least 1. A pulse interval of 0 would otherwise break the
        // modulo in barrageTick.
        int barrageDuration = Math.max(1, values.getInt("barrageDurationTicks", 30));
        int pulseInterval = Math.max(1, values.getInt("pulseIntervalTicks", 4));

        // The first tick runs right away, so the first ring is fired during the cast call itself.
        barrageTick(level, caster, values, 0, pulseInterval, barrageDuration);
    }

    private void barrageTick(ServerLevel level, LivingEntity caster, ParamValues values,
                             int age, int pulseInterval, int barrageDuration) {
        // Ends the loop by not scheduling another tick. Each call carries its own age, so no state
        // is shared between casts.
        if (!caster.m_6084_() || age >= barrageDuration) {
            return;
        }
        // Rings fire at ages 0, interval, 2×interval and so on. With duration 30 and interval 4,
        // that gives ages 0 to 28: 8 rings, or 64 bullets at 8 per ring.
        if (age % pulseInterval == 0) {
            fireRing(level, caster, values);
        }
        DelayedTaskScheduler.schedule(
                () -> barrageTick(level, caster, values, age + 1, pulseInterval, barrageDuration), 1);
    }

    private void fireRing(ServerLevel level, LivingEntity caster, ParamValues values) {
        // Rings start from the caster's position raised by half of m_20206_, taken at the moment
        // each ring fires.
        Vec3 origin = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.5, 0);
        // Clamped to 1..16. For example, 0 becomes 1 and 40 becomes 16.
        int bulletsPerPulse = Math.min(MAX_BULLETS_PER_PULSE, Math.max(1, values.getInt("bulletsPerPulse", 8)));
        float speed = Math.max(0.05f, values.getFloat("bulletSpeed", 1.8f));
        float range = values.getFloat("bulletRange", 12.0f);

        for (int i = 0; i < bulletsPerPulse; i++) {
            // Bullets are spread evenly around a full circle. With 8 bullets, that is a 45° step
            // starting along the positive first axis.
            double angle = i * Math.PI * 2.0 / bulletsPerPulse;
            // The second component is zero, so every bullet flies flat in the horizontal plane.
            Vec3 dir = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));

            CraftedBlockBoltProjectile bullet = new CraftedBlockBoltProjectile(level, caster);
            bullet.configure(values, "bulletBlockVisual", "minecraft:iron_nugget");
            bullet.setImpactStats(
                    values.getFloat("bulletDamage", 3.0f),
                    values.getFloat("bulletImpactRadius", 0.5f),
                    SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:crit"))
            );
            bullet.m_20242_(true);
            bullet.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("trailParticle", "minecraft:crit")));
            bullet.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            // The last argument is 0, so the direction gets no random spread.
            bullet.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0f);
            level.m_7967_(bullet);
            // The watcher runs immediately once. At that point the distance is 0, so a range of 0
            // or less discards the bullet at once.
            watchBulletRange(level, caster, bullet, origin, range);
        }
    }

    /**
     * Distance is measured from the ring's spawn point, not from the caster's current position.
     */
    private void watchBulletRange(ServerLevel level, LivingEntity caster,
                                  CraftedBlockBoltProjectile bullet,
                                  Vec3 origin, float range) {
        // Stops watching once m_213877_ reports true, so a bullet removed elsewhere is not touched
        // again.
        if (bullet.m_213877_()) {
            return;
        }
        // The caster failing the check cancels every live bullet from its rings, not only new
        // ones.
        if (!caster.m_6084_() || bullet.m_20182_().m_82554_(origin) >= range) {
            bullet.m_146870_();
            return;
        }
        DelayedTaskScheduler.schedule(
                () -> watchBulletRange(level, caster, bullet, origin, range), 1);
    }
}
