// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package io.redspace.ironsspellbooks.api.spells;

import java.util.List;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractSpell {
    protected int baseManaCost;
    protected int manaCostPerLevel;
    protected int baseSpellPower;
    protected int spellPowerPerLevel;
    protected int castTime;

    public AbstractSpell() {
    }

    public abstract CastType getCastType();

    public abstract DefaultConfig getDefaultConfig();

    public abstract ResourceLocation getSpellResource();

    public int getCastTime(int spellLevel) { return castTime; }

    public int getManaCost(int spellLevel) { return baseManaCost + manaCostPerLevel * (spellLevel - 1); }

    public AnimationHolder getCastStartAnimation() {
        return getCastType() == CastType.CONTINUOUS
                ? SpellAnimations.ANIMATION_CONTINUOUS_CAST : SpellAnimations.ANIMATION_INSTANT_CAST;
    }

    public abstract MutableComponent getDisplayName(Player player);

    public abstract List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster);

    public boolean allowLooting() { return true; }

    /** The base handling of a cast; the stand-in has nothing of its own to do here. */
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
    }
}
