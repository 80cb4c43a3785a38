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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

// ---------------------------------------------------------------------------
// Remote-Detonated Bomb.
// One cast fires a single CraftedBlockBoltProjectile (the "bomb") in a
// straight, gravity-free line. Once it reaches its range (or stops short of
// it), it halts and hovers, armed. It does no damage of its own. There is a
// cap of ONE live bomb per caster — casting again while a bomb is out "pulls
// the pin": the existing bomb detonates instead of a new one being thrown,
// no matter where it is. A failsafe fuse (maxArmedTicks) also detonates it
// if the caster never re-triggers. On detonation the bomb is removed and
// fires a ring of short-range shrapnel sub-arrows.
// ---------------------------------------------------------------------------
public class RemoteDetonatedBombSpellTemplate implements SpellMakerTemplate {

    /** One live remote-detonated bomb per caster, tracked here until it is detonated or removed. */
    private static final Map<UUID, CraftedBlockBoltProjectile> ARMED_BOMBS = new ConcurrentHashMap<>();

    @Override public String id() { return "remote_detonated_bomb"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Remote-Detonated Bomb"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("bombBlockVisual", "minecraft:tnt", "Bomb Block Visual"),
                ParamDef.itemParam("shrapnelBlockVisual", "minecraft:iron_nugget", "Shrapnel Block Visual"),
                ParamDef.particleParam("bombTrailParticle", "minecraft:smoke", "Bomb Trail Particle"),
                ParamDef.particleParam("triggerParticle", "minecraft:crit", "Trigger Shot Particle"),
                ParamDef.particleParam("burstParticle", "minecraft:explosion", "Detonation Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("bombSpeed", 0.8f, "Bomb Launch Speed (blocks/tick)"),
                ParamDef.floatParam("bombRange", 14f, "Distance the Bomb Flies Before Hovering, Armed"),
                ParamDef.intParam("maxArmedTicks", 200, "Max Ticks an Armed Bomb Waits Before Self-Detonating"),
                ParamDef.intParam("shrapnelCount", 8, "Sub-Arrows Released on Detonation"),
                ParamDef.floatParam("shrapnelSpeed", 1.6f, "Sub-Arrow Speed (blocks/tick)"),
                ParamDef.floatParam("shrapnelRange", 8f, "Sub-Arrow Max Range"),
                ParamDef.floatParam("shrapnelDamage", 5f, "Damage Per Sub-Arrow"),
                ParamDef.floatParam("shrapnelSplashRadius", 1f, "Per-Sub-Arrow Splash Radius"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override handles the cast, it ends here, so no bomb is thrown and
        // no armed bomb is detonated.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        UUID casterId = caster.m_20148_();
        CraftedBlockBoltProjectile armed = ARMED_BOMBS.get(casterId);
        // A map entry alone is not enough. If the tracked bomb fails either check, this cast
        // throws a fresh bomb, and the put in throwBomb replaces the stale entry.
        if (armed != null && armed.m_6084_() && !armed.m_213877_()) {
            // Pin is pulled: this same cast, regardless of where the bomb is,
            // detonates it instead of throwing a new one.
            ARMED_BOMBS.remove(casterId);
            // The entry was removed just before this call, so the pending failsafe task's
            // conditional remove returns false and cannot detonate this bomb a second time.
            fireTriggerShot(level, caster, values, armed);
            return;
        }

        throwBomb(level, caster, values, casterId);
    }

    /** Fires the bomb projectile and starts a small tick chain that arms it once it reaches its range or stops. */
    private void throwBomb(ServerLevel level, LivingEntity caster, ParamValues values, UUID casterId) {
        Vec3 dir = caster.m_20154_();
        // The bomb starts half a block ahead of the eye position, along the look direction.
        Vec3 origin = caster.m_146892_().m_82549_(dir.m_82490_(0.5));
        // Speed is floored at 0.05 blocks/tick. A zero or negative speed would leave the bomb
        // still, and the arm watcher would treat it as stopped on its second check.
        float speed = Math.max(0.05f, values.getFloat("bombSpeed", 0.8f));
        // Range is not clamped. A range of zero or less arms the bomb on the very first check,
        // because its distance from the origin is always at least that.
        float range = values.getFloat("bombRange", 14f);

        CraftedBlockBoltProjectile bomb = new CraftedBlockBoltProjectile(level, caster);
        bomb.configure(values, "bombBlockVisual", "minecraft:tnt");
        // No impact damage of its own — the bomb only hurts through its shrapnel.
        bomb.setImpactStats(0f, 0f, null);
        bomb.setBounce(999, 0f);
        // Hitting an entity stops the bomb in place.
        bomb.setOnEntityHit((l, target) -> {
            // Zero velocity here is what watchBombArm later reads as a stop, so an entity hit arms
            // the bomb on the spot.
            bomb.m_20256_(Vec3.f_82478_);
            return true;
        });
        bomb.m_20242_(true);
        bomb.setTrailParticle(SpellMakerUtil.resolveParticle(
                values.getResourceLocation("bombTrailParticle", "minecraft:smoke")));
        bomb.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        bomb.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0f);
        level.m_7967_(bomb);

        // The bomb is tracked before it arms, so a recast while it is still flying already
        // detonates it.
        ARMED_BOMBS.put(casterId, bomb);
        // Age starts at 0 so the stop check is skipped on the first pass, right after launch.
        watchBombArm(level, caster, values, bomb, origin, range, casterId, 0);
    }

    /**
     * Each tick, checks whether the bomb has reached its designated hover
     * range (or stopped short of it on a wall) — once it has, freezes it in
     * place and arms it, starting the failsafe-detonation countdown.
     */
    private void watchBombArm(ServerLevel level, LivingEntity caster, ParamValues values,
                              CraftedBlockBoltProjectile bomb, Vec3 origin, float range,
                              UUID casterId, int age) {
        if (bomb.m_213877_()) {
            // The two-argument remove only drops the entry if it still maps to this bomb, so a
            // newer bomb from the same caster stays tracked.
            ARMED_BOMBS.remove(casterId, bomb);
            return;
        }

        // A velocity under the 0.0001 threshold counts as stopped, but only from the second check
        // onward.
        boolean stopped = bomb.m_20184_().m_82556_() < 0.0001 && age > 0;
        // Distance is measured in a straight line from the launch origin, not along the path
        // flown.
        boolean reachedRange = bomb.m_20182_().m_82554_(origin) >= range;

        // The watcher re-checks every tick with no tick cap, for as long as the bomb neither stops
        // nor reaches its range.
        if (!stopped && !reachedRange) {
            DelayedTaskScheduler.schedule(
                    () -> watchBombArm(level, caster, values, bomb, origin, range, casterId, age + 1), 1);
            return;
        }

        // Freeze in place — it hovers once it reaches its designated range.
        // (A stop short of range on a wall stays right where it is too.)
        bomb.m_20256_(Vec3.f_82478_);

        // The fuse is at least 1 tick and counts from arming, not from the throw.
        int maxArmedTicks = Math.max(1, values.getInt("maxArmedTicks", 200));
        DelayedTaskScheduler.schedule(() -> {
            // The bomb only detonates if the entry still maps to this exact bomb. A manual trigger
            // or a replacement bomb has already removed it, which makes this task a no-op.
            if (ARMED_BOMBS.remove(casterId, bomb) && !bomb.m_213877_()) {
                detonate(level, caster, values, bomb);
            }
        }, maxArmedTicks);
    }

    /**
     * An instant "shoots the trigger shot" accent before detonating — gives
     * the player a visible confirmation that their cast registered as a
     * trigger-pull rather than a throw.
     */
    private void fireTriggerShot(ServerLevel level, LivingEntity caster, ParamValues values,
                                 CraftedBlockBoltProjectile bomb) {
        ParticleOptions trigger = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("triggerParticle", "minecraft:crit"));
        // The trigger particle is optional, and detonation happens even when it does not resolve.
        if (trigger != null) {
            Vec3 origin = caster.m_146892_();
            SpellMakerUtil.spawnParticleLine(level, trigger, origin, bomb.m_20182_(), 12);
        }
        detonate(level, caster, values, bomb);
    }

    /**
     * Detonates the bomb — removing the bomb entity and spreading a ring of
     * short-range shrapnel sub-arrows from where it was.
     */
    private void detonate(ServerLevel level, LivingEntity caster, ParamValues values,
                          CraftedBlockBoltProjectile bomb) {
        // The position is read before the bomb is removed, so the shrapnel spawns where the bomb
        // was.
        Vec3 point = bomb.m_20182_();
        bomb.m_146870_();

        ParticleOptions burst = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("burstParticle", "minecraft:explosion"));
        if (burst != null) {
            level.m_8767_(burst, point.f_82479_, point.f_82480_, point.f_82481_, 6, 0.3, 0.3, 0.3, 0.02);
        }

        // At least one shard is always released.
        int shrapnelCount = Math.max(1, values.getInt("shrapnelCount", 8));
        float shrapnelSpeed = Math.max(0.05f, values.getFloat("shrapnelSpeed", 1.6f));
        // Shrapnel range is not clamped. At zero or less, each shard is removed on its first
        // check.
        float shrapnelRange = values.getFloat("shrapnelRange", 8f);

        for (int i = 0; i < shrapnelCount; i++) {
            // Shards are spaced evenly around the ring. With 8 shards the step is 2π/8, which is
            // 45°.
            double angle = (Math.PI * 2 * i) / shrapnelCount;
            // The 0.15 vertical part, applied before normalizing, tilts every shard about 8.5°
            // upward.
            Vec3 dir = new Vec3(Math.cos(angle), 0.15, Math.sin(angle)).m_82541_();

            CraftedBlockBoltProjectile shard = new CraftedBlockBoltProjectile(level, caster);
            shard.configure(values, "shrapnelBlockVisual", "minecraft:iron_nugget");
            // Shards reuse the burst particle as their impact particle, and it may be null here.
            shard.setImpactStats(values.getFloat("shrapnelDamage", 5f),
                    values.getFloat("shrapnelSplashRadius", 1f), burst);
            shard.m_20242_(true);
            shard.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);
            shard.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, shrapnelSpeed, 0f);
            level.m_7967_(shard);

            // Each shard gets its own watcher, started in the same tick it spawns.
            watchShardRange(level, caster, shard, point, shrapnelRange);
        }
    }

    /** Removes a shrapnel sub-arrow once it has traveled its designated range. */
    private void watchShardRange(ServerLevel level, LivingEntity caster,
                                 CraftedBlockBoltProjectile shard, Vec3 origin, float range) {
        // The watcher stops quietly once the shard has been removed by anything else.
        if (shard.m_213877_()) return;
        // A shard is removed once it is range blocks from the detonation point, or earlier when
        // the caster fails its check.
        if (!caster.m_6084_() || shard.m_20182_().m_82554_(origin) >= range) {
            shard.m_146870_();
            return;
        }
        DelayedTaskScheduler.schedule(() -> watchShardRange(level, caster, shard, origin, range), 1);
    }
}
