/*
 * Launches one carrier projectile from the caster and, when it impacts, turns the plant point into
 * a timed emitter of random upward pellets. cast spawns the carrier, sets startFountain as its
 * impact callback and starts watchCarrierRange alongside it. startFountain clamps the timing
 * values and starts fountainTick. fountainTick draws idle particles each time it runs, fires
 * spewRandomShot batches every pulseIntervalTicks, and re-queues itself through
 * DelayedTaskScheduler until the duration runs out or the caster fails m_6084_. Every callback
 * shares the same level, caster and values objects, and reads values again when it runs.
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

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Fires a carrier orb that plants itself wherever it lands, then starts sending shots up
 * in random directions for a while — a sustained "fountain" rather than one burst or one
 * ongoing beam. Uses two separate block visuals: one for the carrier, one for what gets
 * spewed out of the fountain.
 */
public class FountainSpellTemplate implements SpellMakerTemplate {

	@Override
	public String id() {
		return "fountain";
	}

	@Override
	public TemplateCategory category() {
		return TemplateCategory.GROUND_EFFECTS;
	}

	@Override
	public String displayName() {
		return "Fountain";
	}

	@Override
	public List<ParamDef> params() {
		// List.of gives an immutable list, so it is copied into an ArrayList before
		// spellOnlyParams are appended.
		List<ParamDef> params = new ArrayList<>(List.of(
				ParamDef.itemParam("carrierBlockVisual", "minecraft:prismarine", "Carrier Orb Block Visual"),
				ParamDef.itemParam("spewBlockVisual", "minecraft:prismarine", "Spewed Pellet Block Visual"),
				ParamDef.particleParam("trailParticle", "minecraft:bubble", "Trail Particle"),
				ParamDef.particleParam("fountainParticle", "minecraft:splash", "Idle Fountain Particle"),
				ParamDef.particleParam("burstParticle", "minecraft:crit", "Impact Particle"),
				ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
				// Carrier
				ParamDef.floatParam("carrierSpeed", 1.2f, "Carrier Launch Speed (blocks/tick)"),
				ParamDef.floatParam("carrierRange", 20f, "Carrier Max Range Before It Just Plants Wherever It Is"),
				// Fountain behavior
				ParamDef.intParam("fountainDurationTicks", 100, "Total Time the Fountain Spews (ticks)"),
				ParamDef.intParam("pulseIntervalTicks", 5, "Ticks Between Each Spew Pulse"),
				ParamDef.intParam("shotsPerPulse", 2, "Random Shots Fired Per Pulse"),
				ParamDef.floatParam("spewSpeed", 0.9f, "Spewed Pellet Launch Speed (blocks/tick)"),
				ParamDef.floatParam("spewGravity", 0.06f, "Gravity Pulling Spewed Pellets Back Down"),
				ParamDef.floatParam("minElevationDegrees", 55f, "Minimum Launch Angle Above Horizontal"),
				ParamDef.floatParam("maxElevationDegrees", 85f, "Maximum Launch Angle Above Horizontal"),
				// Pellet stats
				ParamDef.floatParam("pelletDamage", 3f, "Damage Per Spewed Pellet"),
				ParamDef.floatParam("pelletSplashRadius", 1.2f, "Per-Pellet Splash Radius"),
				// DoT
				ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
				ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
				ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
		));
		params.addAll(SpellMakerUtil.spellOnlyParams());
		return params;
	}

	@Override
	public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
		// When the bound-spell override reports true, nothing below runs and no carrier is
		// spawned.
		if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

		Vec3 dir = caster.m_20154_();
		Vec3 origin = caster.m_146892_().m_82549_(dir.m_82490_(0.5));
		// The 0.05 floor means a zero or negative configured speed still launches the carrier.
		float speed = Math.max(0.05f, values.getFloat("carrierSpeed", 1.2f));
		float carrierRange = values.getFloat("carrierRange", 20f);

		CraftedBlockBoltProjectile carrier = new CraftedBlockBoltProjectile(level, caster);
		carrier.configure(values, "carrierBlockVisual", "minecraft:prismarine");
		carrier.setImpactStats(0f, 0f, null); // no damage on impact itself, the fountain is the effect
		carrier.setTrailParticle(SpellMakerUtil.resolveParticle(
				values.getResourceLocation("trailParticle", "minecraft:bubble")));
		// The callback receives the impact position, and the fountain is anchored there, using the
		// same values object this cast read.
		carrier.setOnImpact(plantPoint -> startFountain(level, caster, values, plantPoint));
		carrier.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
		carrier.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0f);
		level.m_7967_(carrier);

		// The range watch starts right after the carrier is added, with origin as the fixed point
		// that all distances are measured from.
		watchCarrierRange(level, caster, carrier, origin, carrierRange);
	}

	/**
	 * Polls once per reschedule and stops for good when the caster fails m_6084_ or the carrier
	 * reports m_213877_. Once the carrier is carrierRange or more from origin, it is detonated and
	 * polling ends. If the carrier covers 1.2 per poll, 20 is reached on the 17th poll.
	 * carrierRange is not clamped, so a value of 0 or less detonates on the first check.
	 */
	private void watchCarrierRange(ServerLevel level, LivingEntity caster, CraftedBlockBoltProjectile carrier, Vec3 origin, float carrierRange) {
		if (!caster.m_6084_() || carrier.m_213877_()) return;
		if (carrier.m_20182_().m_82554_(origin) >= carrierRange) {
			carrier.detonateNow(level);
			return;
		}
		DelayedTaskScheduler.schedule(() -> watchCarrierRange(level, caster, carrier, origin, carrierRange), 1);
	}

	private void startFountain(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 point) {
		// Both clamps keep the loop finite and stop pulseIntervalTicks from being zero, which the
		// modulo in fountainTick would divide by.
		int fountainDurationTicks = Math.max(1, values.getInt("fountainDurationTicks", 100));
		int pulseIntervalTicks = Math.max(1, values.getInt("pulseIntervalTicks", 5));
		fountainTick(level, caster, values, point, 0, pulseIntervalTicks, fountainDurationTicks);
	}

	/**
	 * age counts reschedulings from 0 and ends the loop at fountainDurationTicks. With the
	 * defaults, 100 and 5, pulses fire at ages 0, 5 and so on up to 95. That is 20 pulses of 2
	 * shots, or 40 pellets.
	 */
	private void fountainTick(ServerLevel level, LivingEntity caster, ParamValues values,
							  Vec3 point, int age, int pulseIntervalTicks, int fountainDurationTicks) {
		if (!caster.m_6084_() || age >= fountainDurationTicks) return;

		// The idle particle is resolved on every tick, and if it resolves to null only the visuals
		// are skipped.
		ParticleOptions idleParticle = SpellMakerUtil.resolveParticle(
				values.getResourceLocation("fountainParticle", "minecraft:splash"));
		if (idleParticle != null) {
			level.m_8767_(idleParticle, point.f_82479_, point.f_82480_ + 0.1, point.f_82481_, 3, 0.15, 0.05, 0.15, 0.02);
		}

		if (age % pulseIntervalTicks == 0) {
			// The clamp means shotsPerPulse of 0 or less still fires one shot per pulse.
			int shotsPerPulse = Math.max(1, values.getInt("shotsPerPulse", 2));
			for (int i = 0; i < shotsPerPulse; i++) {
				spewRandomShot(level, caster, values, point);
			}
		}

		DelayedTaskScheduler.schedule(
				() -> fountainTick(level, caster, values, point, age + 1, pulseIntervalTicks, fountainDurationTicks), 1);
	}

	private void spewRandomShot(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 point) {
		// A random value from level.f_46441_ scaled by 2π picks the horizontal heading.
		double azimuth = level.f_46441_.m_188501_() * Math.PI * 2;
		float minElevation = values.getFloat("minElevationDegrees", 55f);
		float maxElevation = values.getFloat("maxElevationDegrees", 85f);
		// If the maximum is below the minimum, the span clamps to 0 and every shot uses
		// minElevation. With 55 and 85 and a random draw of 0.5, the elevation is 55 + 0.5·30 = 70
		// degrees.
		double elevationDeg = minElevation + level.f_46441_.m_188501_() * Math.max(0f, maxElevation - minElevation);
		double elevationRad = Math.toRadians(elevationDeg);

		Vec3 flat = new Vec3(Math.cos(azimuth), 0, Math.sin(azimuth));
		// The flat unit vector scaled by cos(elevation), plus sin(elevation) upward, already has
		// length 1. At 70 degrees that is 0.342 horizontal and 0.940 vertical.
		Vec3 dir = flat.m_82490_(Math.cos(elevationRad)).m_82520_(0, Math.sin(elevationRad), 0).m_82541_();

		float speed = Math.max(0.05f, values.getFloat("spewSpeed", 0.9f));
		// Gravity is floored at 0 so a negative setting cannot push pellets upward.
		float gravity = Math.max(0f, values.getFloat("spewGravity", 0.06f));

		CraftedBlockBoltProjectile pellet = new CraftedBlockBoltProjectile(level, caster);
		pellet.configure(values, "spewBlockVisual", "minecraft:prismarine");
		pellet.setImpactStats(
				values.getFloat("pelletDamage", 3f),
				values.getFloat("pelletSplashRadius", 1.2f),
				SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:crit")));
		pellet.setGravity(gravity);
		// Pellets start 0.1 above the plant point, the same height as the idle particles.
		pellet.m_6034_(point.f_82479_, point.f_82480_ + 0.1, point.f_82481_);
		pellet.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0f);
		level.m_7967_(pellet);
	}
}
