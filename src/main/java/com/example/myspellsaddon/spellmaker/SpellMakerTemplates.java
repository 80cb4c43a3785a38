/*
 * Holds the fixed list of every template the mod offers, and the param values each caster saved
 * for each spell ID. saveParam writes one key at a time into nested maps that are created on first
 * use. findCastingParams reads them back, laying the saved values over the template's declared
 * defaults so that a param never saved keeps its default. Both methods are synchronized on the
 * class, so a save and a read of the saved map never interleave; all() hands out the template list
 * itself.
 */
package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.spellmaker.templates.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Every template of the mod, and the params each caster saved for each spell.
 */
public final class SpellMakerTemplates {
    /**
     * Only static members are used, so no instance is made.
     */
    private SpellMakerTemplates() {
    }

    /**
     * all() returns the templates in this order. List.of makes the list unmodifiable and rejects
     * null elements. Each template is built once, when the class is initialised, and every caller
     * shares it.
     */
    private static final List<SpellMakerTemplate> ALL = List.of(
            new AbsorptionBurstSpellTemplate(),
            new AbsorptionWardSpellTemplate(),
            new AirborneSpinBarrageSpellTemplate(),
            new ArcWhipHoldSpellTemplate(),
            new BindAndBreakComboSpellTemplate(),
            new BlinkStrikeSpellTemplate(),
            new BloodSacramentSpellTemplate(),
            new BridgeWalkerSpellTemplate(),
            new BubonicoSpellTemplate(),
            new ButterflyFlutterSwarmSpellTemplate(),
            new CataclysmOrbSpellTemplate(),
            new ChainHealSpellTemplate(),
            new ChainHookVolleySpellTemplate(),
            new ChainSwapSpellTemplate(),
            new ChainWhipHoldSpellTemplate(),
            new CharmSpellTemplate(),
            new ChasingSandCloudSpellTemplate(),
            new CleansingPulseSpellTemplate(),
            new ConcussionNovaSpellTemplate(),
            new ContagionSpreadSpellTemplate(),
            new CorkscrewLanceSpellTemplate(),
            new CounterspellSpellTemplate(),
            new CurseMarkSpellTemplate(),
            new CycloneColumnSpellTemplate(),
            new DecoySpellTemplate(),
            new DelayedTrailingWaveSpellTemplate(),
            new DetonateSpellTemplate(),
            new DriftingIcebergSpellTemplate(),
            new EchoBoltSpellTemplate(),
            new EclipseSpellTemplate(),
            new EffigySwapSpellTemplate(),
            new EpitaphSpellTemplate(),
            new EscalatingEnrageFieldSpellTemplate(),
            new ExpandingRingSpellTemplate(),
            new EyesOfTomorrowSpellTemplate(),
            new FacePuncherSpellTemplate(),
            new FaultLineSpellTemplate(),
            new FireRingSpellTemplate(),
            new FloatingAnchorSpikeSpellTemplate(),
            new FortressRingSpellTemplate(),
            new ForwardPunchWallSpellTemplate(),
            new FountainSpellTemplate(),
            new FrostPulseHoldSpellTemplate(),
            new FrozenOrbSpellTemplate(),
            new GatherStrikeSpellTemplate(),
            new GlacialRingChannelSpellTemplate(),
            new GrabAndThrowSpellTemplate(),
            new GradientLanceSpellTemplate(),
            new GravemindSpellTemplate(),
            new GroundSlamPulseHoldSpellTemplate(),
            new GroundSlamShockwaveSpellTemplate(),
            new GroundSlamSpellTemplate(),
            new GrowingVoidZoneSpellTemplate(),
            new GuardSlashSpellTemplate(),
            new GyrationGuardSpellTemplate(),
            new HealSpellTemplate(),
            new HealingWellChannelSpellTemplate(),
            new HomingMissileHoldSpellTemplate(),
            new HoneyedGroundSpellTemplate(),
            new HybridSpellTemplate(),
            new InfernoRingChannelSpellTemplate(),
            new LeadBalloonSpellTemplate(),
            new LeapSlamSpellTemplate(),
            new LevitatingIsleSpellTemplate(),
            new MagicalShieldSpellTemplate(),
            new ManaSiphonHoldSpellTemplate(),
            new MassRootSpellTemplate(),
            new MoltenFloorSpellTemplate(),
            new MoonwellSpellTemplate(),
            new MossyRootFloorSpellTemplate(),
            new NovaCannonSpellTemplate(),
            new OmniStepSpellTemplate(),
            new PetrifySpellTemplate(),
            new PhalanxAdvanceSpellTemplate(),
            new PhantageSpellTemplate(),
            new PhaseSpellTemplate(),
            new PimpernelSpellTemplate(),
            new PitchforkSpellTemplate(),
            new PolymorphSpellTemplate(),
            new RapidComboChainSpellTemplate(),
            new ReactiveSpikeWardSpellTemplate(),
            new RecallSpellTemplate(),
            new ReflectSpellTemplate(),
            new RemoteDetonatedBombSpellTemplate(),
            new RepulsorBeamHoldSpellTemplate(),
            new RetreatStrikeSpellTemplate(),
            new RisingBastionSpellTemplate(),
            new SanctifiedRingChannelSpellTemplate(),
            new SlickIceFloorSpellTemplate(),
            new SlidingSlabSpellTemplate(),
            new SmokeBombEscapeSpellTemplate(),
            new SoakZoneSpellTemplate(),
            new SoothsayerSpellTemplate(),
            new SoulBogSpellTemplate(),
            new SpikeDomeBurstSpellTemplate(),
            new SpikeRingChannelSpellTemplate(),
            new SpiralHomingBarrageSpellTemplate(),
            new SpreadingFissureChainSpellTemplate(),
            new SweepingFlameWallSpellTemplate(),
            new TauntPulseSpellTemplate(),
            new TauntSpellTemplate(),
            new TheColonySpellTemplate(),
            new TheHailSpellTemplate(),
            new TheOctoSpellTemplate(),
            new ToxicRingChannelSpellTemplate(),
            new TremorRingChannelSpellTemplate(),
            new TrenchDashSpellTemplate(),
            new UnstoppableChargeSpellTemplate(),
            new VoidRingChannelSpellTemplate(),
            new WallSpellTemplate(),
            new WallSplitSpellTemplate(),
            new WeaponBuffSpellTemplate(),
            new WebSnareFloorSpellTemplate(),
            new WhirlingPanelWardSpellTemplate(),
            new WhirlwindFlickerSpellTemplate(),
            new WhirlwindPullSpellTemplate(),
            new WildMagicSpellTemplate(),
            new XMoundSpellTemplate()
    );

    // Saved params per caster UUID, then per spell ID; the client's player shares its UUID with the server's.
    private static final Map<UUID, Map<ResourceLocation, Map<String, String>>> SAVED = new HashMap<>();

    /**
     * Returns the shared list itself rather than a copy; because it is unmodifiable, an add or
     * remove by a caller throws UnsupportedOperationException.
     */
    public static List<SpellMakerTemplate> all() {
        return ALL;
    }

    /** Saves one param value for the caster's casts of this spell. */
    public static synchronized void saveParam(LivingEntity caster, ResourceLocation spellId, String key, String value) {
        // Creates the caster's map and then the spell's map on the first save. Saving the same key
        // again overwrites the earlier value, and other keys stay, so saving speed and then damage
        // for one spell leaves that spell's map holding both.
        SAVED.computeIfAbsent(caster.m_20148_(), id -> new HashMap<>())
                .computeIfAbsent(spellId, id -> new HashMap<>())
                .put(key, value);
    }

    /**
     * The caster's params for this spell: the template's defaults with the saved values over them, or empty when
     * nothing was saved.
     */
    public static synchronized Optional<ParamValues> findCastingParams(LivingEntity caster, SpellMakerTemplate template,
                                                                    ResourceLocation spellId) {
        // A caster with no entry falls back to an empty map, so get returns null both then and
        // when this spell has nothing saved; both cases mean no saved params.
        Map<String, String> saved = SAVED.getOrDefault(caster.m_20148_(), Map.of()).get(spellId);
        // With nothing saved the result is empty, not the template defaults; the defaults only
        // come back through this method once at least one key has been saved for the spell.
        if (saved == null) return Optional.empty();
        // The defaults are rebuilt from template.params() on each call and the saved map is laid
        // over them, so saved keys win, and a saved key the template does not declare is kept as
        // well. For example, defaults speed=1.0 and damage=5 with a saved damage=8 give speed=1.0
        // and damage=8. ParamValues copies the merged map, so a later saveParam does not change
        // values already returned.
        return Optional.of(ParamValues.defaultsFor(template).with(saved));
    }
}
