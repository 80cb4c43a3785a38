/*
 * Runs a short window during which projectiles heading at the caster are removed. cast clamps
 * windowTicks and starts tick at age 0. tick then reschedules itself one tick later through
 * DelayedTaskScheduler until age reaches the window or the caster fails m_6084_. Each pass scans a
 * cube around the caster's mid-height and removes, with m_146870_, every Projectile not owned by
 * the caster that is closing on that center. A catch particle bursts where each projectile was.
 * The radius and particle are read again from values on every pass.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CounterspellSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "counterspell";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UTILITY;
    }

    @Override
    public String displayName() {
        return "Counterspell";
    }

    @Override
    public List<ParamDef> params() {
        // The template's own three params come first, and particle slot params and the shared
        // spell-only params are appended after them, so the list is built mutable.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:enchanted_hit", "Catch Particle"),
                ParamDef.floatParam("catchRadius", 3.5f, "How Close a Projectile Must Come to Be Caught"),
                ParamDef.intParam("windowTicks", 30, "How Long the Reflex Lasts (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:enchanted_hit"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When tryBoundSpellOverride reports true, the bound spell replaces this template's effect
        // entirely and no window starts.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Clamped to at least 1 so a zero or negative setting still runs one scan; windowTicks 30
        // gives scans at ages 0 through 29.
        int window = Math.max(1, values.getInt("windowTicks", 30));
        tick(level, caster, values, 0, window);
    }

    private void tick(ServerLevel level, LivingEntity caster, ParamValues values, int age, int window) {
        // Returning without scheduling ends the chain, so nothing runs after this.
        if (!caster.m_6084_() || age >= window) {
            return;
        }

        float radius = values.getFloat("catchRadius", 3.5f);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:enchanted_hit"));
        // The center is raised by half of m_20206_; a value of 1.8 puts it 0.9 above the caster's
        // position.
        Vec3 center = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.5, 0);
        // A cube with sides of 2 * radius, so projectiles in its corners are caught even beyond
        // radius as a straight-line distance.
        AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);

        for (Projectile proj : level.m_45976_(Projectile.class, box)) {
            // Projectiles whose m_19749_ is the caster are skipped, so the caster's own shots pass
            // through.
            if (proj.m_19749_() == caster) continue;
            if (!proj.m_6084_()) continue;

            // only catch projectiles moving toward the caster
            Vec3 toCaster = center.m_82546_(proj.m_20182_());
            // A dot product of zero or less means the projectile is moving sideways, moving away
            // or standing still, and such projectiles are left alone.
            if (proj.m_20184_().m_82526_(toCaster) <= 0) continue;

            if (particle != null)
                SpellMakerUtil.sendParticleBurst(level, proj.m_20185_(), proj.m_20186_(), proj.m_20189_(), values, particle);
            proj.m_146870_();
        }

        // This is scheduled even when nothing was caught, so the window always runs its full
        // length unless the caster check above stops it.
        DelayedTaskScheduler.schedule(() -> tick(level, caster, values, age + 1, window), 1);
    }
}
