// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModLoader;

/**
 * Casting as the spell system does it: an INSTANT spell's onCast runs once; a CONTINUOUS one runs at the start and
 * then every 10 server ticks while held, up to its cast time. The caster pays the mana cost before the cast.
 */
public final class SpellCasting {
    private SpellCasting() {
    }

    /** Casts the spell, holding it for up to holdTicks; returns how many times onCast ran. */
    public static int cast(AbstractSpell spell, ServerLevel level, LivingEntity caster, int spellLevel, int holdTicks) {
        MagicData magicData = MagicData.getPlayerMagicData(caster);
        magicData.addMana(-spell.getManaCost(spellLevel));
        spell.onCast(level, spellLevel, caster, CastSource.SPELLBOOK, magicData);
        int casts = 1;
        if (spell.getCastType() != CastType.CONTINUOUS) return casts;
        int held = Math.min(holdTicks, spell.getCastTime(spellLevel));
        for (int tick = 1; tick < held; tick++) {
            ModLoader.tickServer(level);
            if (!caster.m_6084_()) break;
            if (tick % 10 == 0) {
                spell.onCast(level, spellLevel, caster, CastSource.SPELLBOOK, magicData);
                casts++;
            }
        }
        if (held > 0 && caster.m_6084_()) ModLoader.tickServer(level);
        return casts;
    }
}
