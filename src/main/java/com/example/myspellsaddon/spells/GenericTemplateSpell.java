package com.example.myspellsaddon.spells;

import com.example.myspellsaddon.client.CastProgressTracker;
import com.example.myspellsaddon.client.ClientDelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.CastAnimationStack;
import com.example.myspellsaddon.spellmaker.ClientSpellNameCache;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SchoolIds;
import com.example.myspellsaddon.spellmaker.SpellAnimationIds;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.player.ClientSpellCastHelper;
import io.redspace.ironsspellbooks.render.animation.AnimationHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * A single {@link SpellMakerTemplate} exposed as a castable spell entry,
 * optionally for one school and pool index; per-caster parameters come from
 * {@link SpellMakerTemplates#findCastingParams}.
 */
@AutoSpellConfig
public class GenericTemplateSpell extends AbstractSpell {

    private final SpellMakerTemplate template;
    private final ResourceLocation spellId;
    private final DefaultConfig defaultConfig;
    // True for the "hold to cast" variant, which always casts as CONTINUOUS
    // regardless of the template's own declared cast type.
    private final boolean forceContinuous;
    /**
     * Charge length in ticks for hold variants; also the castTime they are built with.
     */
    public static final int HOLD_TO_CAST_MAX_TICKS = 200;

    public GenericTemplateSpell(SpellMakerTemplate template) {
        this(template, null);
    }

    public GenericTemplateSpell(SpellMakerTemplate template, String schoolId) {
        this(template, schoolId, 0);
    }

    public GenericTemplateSpell(SpellMakerTemplate template, String schoolId, int poolIndex) {
        this(template, schoolId, poolIndex, false);
    }

    public GenericTemplateSpell(SpellMakerTemplate template, String schoolId, int poolIndex, boolean forceContinuous) {
        this.template = template;
        this.forceContinuous = forceContinuous;
        // The ID carries the hold, school and pool variants so every variant of
        // the same base template gets its own ID.
        String suffix = schoolId == null ? "" : "_" + SchoolIds.suffix(schoolId);
        // Pool index 0 or below adds no suffix, so it shares an ID with the unpooled variant.
        // Template "x_mound", hold, school suffix S, pool 2 gives
        // "myspellsaddon:x_mound_template_hold_S_v2".
        String poolSuffix = poolIndex <= 0 ? "" : "_v" + poolIndex;
        String holdSegment = forceContinuous ? "_hold" : "";
        // Two instances built with the same template, hold flag, school and pool index get the
        // same ID.
        this.spellId = new ResourceLocation("myspellsaddon", template.id() + "_template"
                + holdSegment + suffix + poolSuffix);
        ResourceLocation schoolResource = schoolId == null ? null : ResourceLocation.m_135820_(schoolId);
        this.defaultConfig = new DefaultConfig()
                .setMinRarity(SpellRarity.RARE)
                .setSchoolResource(schoolResource != null ? schoolResource : SchoolRegistry.NATURE_RESOURCE)
                .setMaxLevel(5)
                .setCooldownSeconds(0)
                .build();

        // Spell level changes neither power nor mana: per-level values are zero and base power is
        // fixed at 1.
        this.manaCostPerLevel = 0;
        this.baseSpellPower = 1;
        this.spellPowerPerLevel = 0;
        // Hold-to-cast variants charge for up to this many ticks; the base
        // spell stays instant.
        this.castTime = forceContinuous ? HOLD_TO_CAST_MAX_TICKS : 0;
        this.baseManaCost = 0;
    }

    @Override
    public MutableComponent getDisplayName(Player player) {
        // Custom names are keyed by the full spell ID string; a missing or blank entry falls back
        // to the template's name.
        String custom = ClientSpellNameCache.get(spellId.toString());
        if (custom != null && !custom.isBlank()) {
            return Component.m_237113_(custom); // NOT translatable - must show as-typed
        }
        return Component.m_237113_(template.displayName());
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        MutableComponent line = Component.m_237110_("ui.myspellsaddon.spellmaker_template", template.displayName());
        // The second tooltip line shows the raw spell ID in dark grey.
        return List.of(line, Component.m_237113_(spellId.toString()).m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return spellId;
    }

    @Override
    public boolean allowLooting() {
        return false;
    }

    @Override
    public CastType getCastType() {
        // A hold-to-cast variant is always CONTINUOUS; otherwise the template decides.
        return forceContinuous ? CastType.CONTINUOUS : template.castType();
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        // Every GenericTemplateSpell shares this one class, so the animation is read
        // from the local player's casting params for THIS spell instead; falls back
        // to the default if nothing is found. Only resolved on the client.
        if (FMLEnvironment.dist.isClient()) {
            AnimationHolder resolved = resolveClientCastAnimation();
            if (resolved != null) return resolved;
        }
        return super.getCastStartAnimation();
    }

    private AnimationHolder resolveClientCastAnimation() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no local player there are no params to read, so the default animation is used.
        if (player == null) return null;
        return SpellMakerTemplates
                .findCastingParams(player, template, spellId)
                .map(v -> {
                    // Resolving the start animation also queues the rest of the stack and the
                    // progress bar, so these happen as a side effect of this getter.
                    scheduleAnimationStackPlayback(player, v);
                    String initialId = CastAnimationStack.firstAnimationId(v);
                    return SpellAnimationIds.holder(initialId);
                })
                .orElse(null);
    }

    // Last game tick the animation stack was queued per player, so repeated calls
    // within two ticks don't queue the whole stack a second time.
    private static final Map<UUID, Long> LAST_ANIMATION_STACK_SCHEDULE = new HashMap<>();

    private void scheduleAnimationStackPlayback(LocalPlayer player, ParamValues values) {
        long now = player.m_9236_().m_46467_();
        Long last = LAST_ANIMATION_STACK_SCHEDULE.get(player.m_20148_());
        // Gap under 2 ticks: last 100 and now 101 is skipped, now 102 queues again.
        if (last != null && now - last < 2) return; // already queued this exact stack recently
        LAST_ANIMATION_STACK_SCHEDULE.put(player.m_20148_(), now);
        List<CastAnimationStack.Entry> entries = CastAnimationStack.entries(values);
        // Length is the latest delay or stop over all entries: (delay 0, stop 20) and (delay 30,
        // stop 0) give 30.
        int totalTicks = 0;
        for (CastAnimationStack.Entry entry : entries) {
            totalTicks = Math.max(totalTicks, Math.max(entry.delayTicks(), entry.stopAtTick()));
        }
        // Progress bar covers the whole stack, starting with the animation.
        if (totalTicks > 0) {
            String label = ClientSpellNameCache.get(spellId.toString());
            if (label == null || label.isBlank()) label = template.displayName();
            CastProgressTracker.start(label, totalTicks);
        }
        // The first animation plays immediately; only its stop needs scheduling.
        if (!entries.isEmpty()) {
            // The first entry's delay is not applied; it starts at once and only its stop is
            // queued.
            CastAnimationStack.Entry first = entries.get(0);
            if (first.stopAtTick() > 0) {
                ClientDelayedTaskScheduler.schedule(
                        () -> AnimationHelper.cancelPlayerAnimation(player),
                        Math.max(1, first.stopAtTick()));
            }
        }
        for (int i = 1; i < entries.size(); i++) {
            CastAnimationStack.Entry entry = entries.get(i);
            // A "stop" entry cancels at its delay tick; its stopAtTick is not read.
            if ("stop".equals(entry.animationId())) {
                ClientDelayedTaskScheduler.schedule(
                        () -> AnimationHelper.cancelPlayerAnimation(player),
                        Math.max(1, entry.delayTicks()));
                continue;
            }
            AnimationHolder holder = SpellAnimationIds.holder(entry.animationId());
            // When the holder yields no animation for the player, no start is queued, but a stop
            // from stopAtTick still is.
            holder.getForPlayer().ifPresent(resource ->
                    ClientDelayedTaskScheduler.schedule(
                            () -> ClientSpellCastHelper.animatePlayerStart(player, resource),
                            Math.max(1, entry.delayTicks())));
            // Each queued entry with a stopAtTick gets its own scheduled stop.
            if (entry.stopAtTick() > 0) {
                ClientDelayedTaskScheduler.schedule(
                        () -> AnimationHelper.cancelPlayerAnimation(player),
                        Math.max(1, entry.stopAtTick()));
            }
        }
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // The template runs only on the server; the client side goes straight to the base
        // handling.
        if (level instanceof ServerLevel serverLevel) {
            ParamValues values = SpellMakerTemplates
                    .findCastingParams(entity, template, spellId)
                    .orElseGet(() -> ParamValues.defaultsFor(template));
            template.cast(serverLevel, entity, values);
        }
        // Base handling runs after the template on both sides.
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }
}
