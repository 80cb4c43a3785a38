/*
 * Fires one orb and, while it is alive, keeps spawning horizontal rings of shard projectiles from
 * its current position. cast builds the orb, wires applySlow as its direct-hit callback, and
 * starts emitTick at age 0. emitTick re-queues itself through DelayedTaskScheduler, calls
 * emitShardRing every emitInterval steps, and removes the orb once the caster fails m_6084_ or the
 * orb passes orbRange. The orb and the shards share one values object, so slow and impact settings
 * are read from it whenever they are used.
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
 * Fires a slow-moving orb that leaves emitted shards fanning out behind and around it as
 * it flies — a mobile, expanding zone. Uses two separate block visuals: one for the orb
 * itself, one for the shards it emits. Built on {@link CraftedBlockBoltProjectile}
 * directly, with the orb acting as its own emitter.
 */
public class FrozenOrbSpellTemplate implements SpellMakerTemplate {

	@Override
	public String id() {
		return "frozen_orb";
	}

	@Override
	public TemplateCategory category() {
		return TemplateCategory.UNIQUE;
	}

	@Override
	public String displayName() {
		return "Frozen Orb";
	}

	@Override
	public List<ParamDef> params() {
		// Copied into an ArrayList because List.of is immutable and spellOnlyParams are appended
		// afterward.
		List<ParamDef> params = new ArrayList<>(List.of(
				ParamDef.itemParam("orbBlockVisual", "minecraft:packed_ice", "Orb Block Visual"),
				ParamDef.itemParam("shardBlockVisual", "minecraft:ice", "Shard Block Visual"),
				ParamDef.particleParam("trailParticle", "minecraft:snowflake", "Orb Trail Particle"),
				ParamDef.particleParam("burstParticle", "minecraft:crit", "Impact Particle"),
				ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
				// Orb
				ParamDef.floatParam("orbSpeed", 0.6f, "Orb Travel Speed (blocks/tick — slow and deliberate)"),
				ParamDef.floatParam("orbRange", 20f, "Orb Max Range"),
				ParamDef.floatParam("orbDamage", 6f, "Orb's Own Direct Hit Damage"),
				ParamDef.floatParam("orbImpactRadius", 1.5f, "Orb's Own Direct Hit Radius"),
				// Shard emission
				ParamDef.intParam("emitIntervalTicks", 6, "Ticks Between Each Shard Ring While Flying"),
				ParamDef.intParam("shardsPerEmit", 6, "Shards Per Ring"),
				ParamDef.floatParam("shardSpeed", 0.9f, "Shard Outward Speed (blocks/tick)"),
				ParamDef.floatParam("shardDamage", 3f, "Damage Per Shard"),
				ParamDef.floatParam("shardImpactRadius", 1.0f, "Per-Shard Impact Radius"),
				// Slow applied on any direct hit, orb or shard
				ParamDef.mobEffectParam("slowEffect", "minecraft:slowness", "Slow Effect on Any Hit (orb or shard)"),
				ParamDef.intParam("slowAmplifier", 1, "Slow Amplifier"),
				ParamDef.intParam("slowDurationTicks", 40, "Slow Duration (ticks)"),
				ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
				ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
				ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
		));
		params.addAll(SpellMakerUtil.spellOnlyParams());
		return params;
	}

	@Override
	public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
		// When the override reports true, no orb is spawned and no emission loop starts.
		if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

		Vec3 dir = caster.m_20154_();
		Vec3 origin = caster.m_146892_().m_82549_(dir.m_82490_(0.5));
		// The 0.05 floor keeps a zero or negative orbSpeed from leaving the orb motionless.
		float orbSpeed = Math.max(0.05f, values.getFloat("orbSpeed", 0.6f));

		CraftedBlockBoltProjectile orb = new CraftedBlockBoltProjectile(level, caster);
		orb.configure(values, "orbBlockVisual", "minecraft:packed_ice");
		orb.setImpactStats(
				values.getFloat("orbDamage", 6f),
				values.getFloat("orbImpactRadius", 1.5f),
				SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:crit")));
		orb.m_20242_(true); // floats where you aim it, not ballistic
		orb.setTrailParticle(SpellMakerUtil.resolveParticle(
				values.getResourceLocation("trailParticle", "minecraft:snowflake")));
		// Direct hits add the slow on top of the damage and radius set by setImpactStats.
		orb.setOnDirectHit((serverLevel, target) -> applySlow(target, values));
		orb.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
		orb.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, orbSpeed, 0f);
		level.m_7967_(orb);

		// The floor of 1 prevents a zero modulo in emitTick. With 1, a ring is emitted at every
		// step.
		int emitInterval = Math.max(1, values.getInt("emitIntervalTicks", 6));
		// Starting at age 0 makes the first ring come out on the first emitTick call, at the orb's
		// spawn point.
		emitTick(level, caster, values, orb, origin, 0, emitInterval);
	}

	/**
	 * The loop exits quietly once the orb reports m_213877_. If the caster fails m_6084_ or the
	 * orb is orbRange or more from origin, m_146870_ is called on the orb first. orbRange is read
	 * again on each call. With the default interval of 6, rings come out at ages 0, 6, 12 and so
	 * on.
	 */
	private void emitTick(ServerLevel level, LivingEntity caster, ParamValues values, CraftedBlockBoltProjectile orb,
						   Vec3 origin, int age, int emitInterval) {
		if (orb.m_213877_()) return;
		if (!caster.m_6084_() || orb.m_20182_().m_82554_(origin) >= values.getFloat("orbRange", 20f)) {
			orb.m_146870_();
			return;
		}

		if (age % emitInterval == 0) {
			// Each ring is centred on the orb's position at that moment, so successive rings
			// follow its path.
			emitShardRing(level, caster, values, orb.m_20182_());
		}

		DelayedTaskScheduler.schedule(() -> emitTick(level, caster, values, orb, origin, age + 1, emitInterval), 1);
	}

	private void emitShardRing(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 point) {
		int shardsPerEmit = Math.max(1, values.getInt("shardsPerEmit", 6));
		float shardSpeed = Math.max(0.05f, values.getFloat("shardSpeed", 0.9f));

		for (int i = 0; i < shardsPerEmit; i++) {
			// Shards are spaced evenly around the circle, so the default 6 gives angles 60 degrees
			// apart, starting at 0.
			double angle = i * Math.PI * 2 / shardsPerEmit;
			// The y component is 0, so each ring fans out flat no matter how steeply the orb was
			// aimed.
			Vec3 dir = new Vec3(Math.cos(angle), 0, Math.sin(angle));

			CraftedBlockBoltProjectile shard = new CraftedBlockBoltProjectile(level, caster);
			shard.configure(values, "shardBlockVisual", "minecraft:ice");
			shard.setImpactStats(
					values.getFloat("shardDamage", 3f),
					values.getFloat("shardImpactRadius", 1.0f),
					SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:crit")));
			shard.m_20242_(true);
			shard.setOnDirectHit((serverLevel, target) -> applySlow(target, values));
			shard.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);
			shard.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, shardSpeed, 0f);
			level.m_7967_(shard);
		}
	}

	/**
	 * The effect is resolved again on every hit, and if it is null the hit does nothing here. The
	 * amplifier is clamped to at least 0 and the duration to at least 1, so a setting of -2 and 0
	 * becomes 0 and 1.
	 */
	private void applySlow(LivingEntity target, ParamValues values) {
		MobEffect slowEffect = SpellMakerUtil.resolveMobEffect(
				values.getResourceLocation("slowEffect", "minecraft:slowness"));
		if (slowEffect == null) return;

		int amplifier = Math.max(0, values.getInt("slowAmplifier", 1));
		int durationTicks = Math.max(1, values.getInt("slowDurationTicks", 40));
		target.m_7292_(new MobEffectInstance(slowEffect, durationTicks, amplifier, false, true));
	}
}
