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

/**
 * Fires <strong>bolts in a horizontal "fan" spread</strong> (5 by default: one straight
 * ahead, the rest angled symmetrically left and right). One cast fires a burst of several
 * such fans, spaced a configurable number of ticks apart.
 */
public class PitchforkSpellTemplate implements SpellMakerTemplate {

    private static final int MAX_FAN_COUNT = 9; // keeps the fan a spread rather than a solid wall
    /**
     * Caps fans per cast. burstCount is clamped to 1..10 before the chain starts.
     */
    private static final int MAX_BURST_COUNT = 10;

    @Override
    public String id() {
        return "pitchfork";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.BORDERLANDS;
    }

    @Override
    public String displayName() {
        return "Pitchfork";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                // --- Visual ---
                ParamDef.itemParam("boltBlockVisual", "minecraft:iron_nugget", "Bolt Block Visual"),
                ParamDef.particleParam("trailParticle", "minecraft:crit", "Trail Particle"),
                ParamDef.particleParam("burstParticle", "minecraft:crit", "Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                // --- Fan ---
                ParamDef.floatParam("speed", 3.5f, "Bolt Speed (blocks/tick — real sniper-flat)"),
                ParamDef.floatParam("range", 40.0f, "Bolt Max Range"),
                ParamDef.intParam("fanCount", 5, "Bolts Per Fan (real weapon: 5, must be odd for a true center bolt, capped at " + MAX_FAN_COUNT + ")"),
                ParamDef.floatParam("fanAngleStepDegrees", 2.5f, "Horizontal Angle Between Adjacent Bolts in the Fan"),
                ParamDef.intParam("burstCount", 5, "Fans Fired Per Cast (real weapon's own Dahl 5-round burst, capped at " + MAX_BURST_COUNT + ")"),
                ParamDef.intParam("burstIntervalTicks", 3, "Ticks Between Each Fan in the Burst"),
                // --- Impact ---
                ParamDef.floatParam("damage", 4.0f, "Damage Per Bolt (sniper rounds — no piercing, minimal splash)"),
                ParamDef.floatParam("impactRadius", 0.3f, "Per-Bolt Impact Radius"),
                // --- DoT ---
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));

        // Shared spellmaker_* params (see SpellMakerUtil.spellOnlyParams()).
        params.addAll(SpellMakerUtil.spellOnlyParams());

        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // Shared spellmaker_* override pattern — see SpellMakerUtil.tryBoundSpellOverride().
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        int burstCount = Math.min(MAX_BURST_COUNT, Math.max(1, values.getInt("burstCount", 5)));
        // At least one tick, so fans in a burst never share a tick.
        int burstInterval = Math.max(1, values.getInt("burstIntervalTicks", 3));
        // Starts the chain at index 0. With defaults, fans fire at ticks 0, 3, 6, 9 and 12.
        fireBurst(level, caster, values, 0, burstCount, burstInterval);
    }

    private void fireBurst(ServerLevel level, LivingEntity caster, ParamValues values, int shotIndex, int burstCount, int burstInterval) {
        // Caster death stops any remaining fans. The call scheduled after the last fan ends the
        // chain here.
        if (!caster.m_6084_() || shotIndex >= burstCount) {
            return;
        }
        fireFan(level, caster, values);
        // Schedule the next fan of the burst.
        DelayedTaskScheduler.schedule(() -> fireBurst(level, caster, values, shotIndex + 1, burstCount, burstInterval), burstInterval);
    }

    private void fireFan(ServerLevel level, LivingEntity caster, ParamValues values) {
        // Aim is read per fan, so later fans in a burst follow where the caster is looking at that
        // moment.
        Vec3 forward = caster.m_20154_();
        // Every bolt of this fan starts half a block along the look vector from that point.
        Vec3 origin = caster.m_146892_().m_82549_(forward.m_82490_(0.5));

        // Clamped to 1..9. A value of 1 fires a single bolt straight along the look direction.
        int fanCount = Math.min(MAX_FAN_COUNT, Math.max(1, values.getInt("fanCount", 5)));
        // Not clamped. Zero stacks all bolts on one line, and a negative step mirrors their order.
        float angleStep = values.getFloat("fanAngleStepDegrees", 2.5f);
        float speed = Math.max(0.05f, values.getFloat("speed", 3.5f));
        float range = values.getFloat("range", 40.0f);

        // Fan symmetrically around the look direction, along the horizontal plane only. Odd
        // fanCount keeps one bolt dead on-axis; even fanCount simply has no center bolt, still
        // spreading symmetrically.
        double startOffset = -(fanCount - 1) / 2.0;

        for (int i = 0; i < fanCount; i++) {
            // Example: fanCount 5 with step 2.5 gives offsets -2..2, so -5, -2.5, 0, 2.5 and 5
            // degrees. fanCount 4 gives -3.75, -1.25, 1.25 and 3.75.
            double angleDeg = (startOffset + i) * angleStep;
            Vec3 dir = rotateAroundY(forward, Math.toRadians(angleDeg));

            CraftedBlockBoltProjectile bolt = new CraftedBlockBoltProjectile(level, caster);
            bolt.configure(values, "boltBlockVisual", "minecraft:iron_nugget");
            bolt.setImpactStats(values.getFloat("damage", 4.0f), values.getFloat("impactRadius", 0.3f),
                    SpellMakerUtil.resolveParticle(values.getResourceLocation("burstParticle", "minecraft:crit")));
            bolt.m_20242_(true);
            bolt.setTrailParticle(SpellMakerUtil.resolveParticle(values.getResourceLocation("trailParticle", "minecraft:crit")));

            bolt.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            bolt.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0.0f);
            level.m_7967_(bolt);

            // Each bolt's range is measured from the fan's shared origin.
            watchBoltRange(level, caster, bolt, origin, range);
        }
    }

    // Per-bolt range watcher (each bolt in the fan flies independently and needs its own check).
    // The bolt is discarded once it passes its range or its caster dies.
    private void watchBoltRange(ServerLevel level, LivingEntity caster, CraftedBlockBoltProjectile bolt, Vec3 origin, float range) {
        if (bolt.m_213877_()) {
            return;
        }
        if (!caster.m_6084_() || bolt.m_20182_().m_82554_(origin) >= range) {
            bolt.m_146870_();
            return;
        }
        DelayedTaskScheduler.schedule(() -> watchBoltRange(level, caster, bolt, origin, range), 1);
    }

    // Rotate a direction vector around the Y axis (a horizontal-plane fan) by an arbitrary angle
    // in radians.
    private static Vec3 rotateAroundY(Vec3 v, double angleRad) {
        double cos = Math.cos(angleRad);
        double sin = Math.sin(angleRad);
        // Y is kept, so pitch is unchanged and only the horizontal heading turns. Example: (0, 0,
        // 1) turned by 90 degrees becomes (1, 0, 0).
        return new Vec3(v.f_82479_ * cos + v.f_82481_ * sin, v.f_82480_, -v.f_82479_ * sin + v.f_82481_ * cos);
    }
}
