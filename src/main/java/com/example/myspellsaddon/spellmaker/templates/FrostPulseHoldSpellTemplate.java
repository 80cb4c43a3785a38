/*
 * Handles one frost pulse per cast call and keeps no state between calls. castType and
 * maxHoldTicks declare it continuous, with the hold cap taken from GenericTemplateSpell. Each call
 * reads values, bursts particles just above the caster's position, then damages every entity
 * gatherInRadius returns around the caster. If the effect resolves, it also slows each of them.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;
import com.example.myspellsaddon.spells.GenericTemplateSpell;

import io.redspace.ironsspellbooks.api.spells.CastType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * <p>Hold-to-cast template using {@link CastType#CONTINUOUS}, capped by
 * {@code maxHoldTicks()}.</p>
 *
 * <p>Each cast fires a short pulse around the holder that damages and slows nearby
 * entities — so holding longer means more total pulses, though each individual pulse
 * is small.</p>
 */
public class FrostPulseHoldSpellTemplate implements SpellMakerTemplate {

	@Override
	public String id() {
		return "frost_pulse_hold";
	}

	@Override
	public TemplateCategory category() {
		return TemplateCategory.HOLD_TO_CAST;
	}

	@Override
	public String displayName() {
		return "Frost Pulse (Hold to Cast)";
	}

	@Override
	public CastType castType() {
		return CastType.CONTINUOUS;
	}

	@Override
	public int maxHoldTicks() {
		return GenericTemplateSpell.HOLD_TO_CAST_MAX_TICKS;
	}

	@Override
	public List<ParamDef> params() {
		// A mutable copy is needed because particleSlotParams and spellOnlyParams are appended
		// after these entries, in that order.
		List<ParamDef> params = new ArrayList<>(List.of(
				ParamDef.particleParam("particle", "minecraft:snowflake", "Pulse Particle"),
				ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
				ParamDef.floatParam("radius", 4f, "Pulse Radius"),
				ParamDef.floatParam("damagePerPulse", 1.5f, "Damage Per Pulse (fired roughly every 10 ticks while held)"),
				ParamDef.mobEffectParam("slowEffect", "minecraft:slowness", "Slow Effect"),
				ParamDef.intParam("slowAmplifier", 1, "Slow Effect Amplifier"),
				ParamDef.intParam("slowDurationTicks", 40, "Slow Effect Duration (ticks)")
		));
		params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:snowflake"));
		params.addAll(SpellMakerUtil.spellOnlyParams());
		return params;
	}

	@Override
	public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
		if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

		// None of these values is clamped here, so a radius, damage or duration of 0 or less
		// reaches the calls below unchanged.
		float radius = values.getFloat("radius", 4f);
		float damage = values.getFloat("damagePerPulse", 1.5f);
		String school = values.getString("school", "irons_spellbooks:ice");
		int amplifier = values.getInt("slowAmplifier", 1);
		int durationTicks = values.getInt("slowDurationTicks", 40);
		// The effect is resolved once per cast, and a null result leaves the pulse as damage only.
		MobEffect slowEffect = SpellMakerUtil.resolveMobEffect(
				values.getResourceLocation("slowEffect", "minecraft:slowness"));

		ParticleOptions particle = SpellMakerUtil.resolveParticle(
				values.getResourceLocation("particle", "minecraft:snowflake"));
		if (particle != null) {
			SpellMakerUtil.sendParticleBurst(level, caster.m_20185_(), caster.m_20186_() + 0.1, caster.m_20189_(), values, particle);
		}

		// The caster is passed as the last argument to gatherInRadius, and twice to applyDamage
		// along with the school id string.
		for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, caster.m_20182_(), radius, caster)) {
			SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
			if (slowEffect != null) {
				// The amplifier is zero-based, so the default of 1 gives a level II effect. The
				// two booleans mark it as not ambient, with particles shown.
				target.m_7292_(new MobEffectInstance(slowEffect, durationTicks, amplifier, false, true));
			}
		}
	}
}
