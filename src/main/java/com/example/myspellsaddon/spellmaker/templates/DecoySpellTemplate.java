/*
 * Spawns an ArmorStand at the caster's position that takes on the caster's name, yaw and
 * equipment, then repeatedly turns hostile attention onto it. retargetTick runs once right away.
 * It reschedules itself every RETARGET_INTERVAL_TICKS, and each time the remaining tick count
 * drops by that interval. On each pass, every Mob near the caster whose m_5448_ is the caster is
 * switched to target the stand. When the count runs out or the stand fails m_6084_, the stand is
 * discarded.
 */
package com.example.myspellsaddon.spellmaker.templates;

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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;

public class DecoySpellTemplate implements SpellMakerTemplate {

    /**
     * The countdown moves in steps of this size, so durations round up to a multiple of 10. A
     * duration of 200 gives 20 passes and removal 200 ticks after the cast, and 15 gives passes at
     * 15 and 5 with removal at tick 20.
     */
    private static final int RETARGET_INTERVAL_TICKS = 10;

    @Override
    public String id() {
        return "decoy";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.SUMMON;
    }

    @Override
    public String displayName() {
        return "Decoy";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:cloud", "Spawn Particle"),
                ParamDef.floatParam("radius", 12f, "Aggro Redirect Radius"),
                ParamDef.intParam("durationTicks", 200, "Duration (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:cloud"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float radius = values.getFloat("radius", 12f);
        // Clamped to at least 1, so at least one retarget pass always runs before removal.
        int durationTicks = Math.max(1, values.getInt("durationTicks", 200));
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:cloud"));

        ArmorStand decoy = new ArmorStand(level, caster.m_20185_(), caster.m_20186_(), caster.m_20189_());
        decoy.m_6842_(false);
        decoy.m_31675_(true);
        decoy.m_6593_(caster.m_5446_());
        decoy.m_20340_(true);
        decoy.m_146922_(caster.m_146908_());
        // Every EquipmentSlot on the stand receives the m_41777_ result for the caster's item in
        // that slot, taken once at cast time. Later gear changes by the caster do not show on the
        // stand.
        for (EquipmentSlot slot : EquipmentSlot.values())
            decoy.m_8061_(slot, caster.m_6844_(slot).m_41777_());
        level.m_7967_(decoy);

        if (particle != null)
            SpellMakerUtil.sendParticleBurst(level, decoy.m_20185_(), decoy.m_20186_() + 1, decoy.m_20189_(), values, particle);

        // The first pass runs immediately, so mobs are redirected in the same tick the stand
        // appears.
        retargetTick(level, caster, decoy, radius, durationTicks);
    }

    private void retargetTick(ServerLevel level, LivingEntity caster, ArmorStand decoy, float radius, int ticksRemaining) {
        // The stand is discarded in both cases: when time is up, and when it has already stopped
        // passing m_6084_.
        if (ticksRemaining <= 0 || !decoy.m_6084_()) {
            decoy.m_146870_();
            return;
        }

        // The area is rebuilt around the caster on every pass, not around the decoy, so it follows
        // the caster as they move; it is a cube with sides of 2 * radius.
        AABB redirectArea = new AABB(
                caster.m_20185_() - radius, caster.m_20186_() - radius, caster.m_20189_() - radius,
                caster.m_20185_() + radius, caster.m_20186_() + radius, caster.m_20189_() + radius);

        // mobs currently targeting the caster switch to the decoy
        for (Mob mob : level.m_6443_(Mob.class, redirectArea, m -> m.m_5448_() == caster))
            mob.m_6710_(decoy);

        // The remaining count goes down by the interval, not by one, which matches the delay used
        // for the next pass.
        DelayedTaskScheduler.schedule(() -> retargetTick(level, caster, decoy, radius, ticksRemaining - RETARGET_INTERVAL_TICKS), RETARGET_INTERVAL_TICKS);
    }
}
