// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package io.redspace.ironsspellbooks.api.registry;

import java.util.List;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

public class SpellRegistry {
    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY =
            ResourceKey.m_135788_(new ResourceLocation("irons_spellbooks", "spells"));
    public static final IForgeRegistry<AbstractSpell> REGISTRY = ForgeRegistry.of(SPELL_REGISTRY_KEY);

    private static final AbstractSpell NONE = new AbstractSpell() {
        @Override public CastType getCastType() { return CastType.INSTANT; }

        @Override public DefaultConfig getDefaultConfig() { return new DefaultConfig(); }

        @Override public ResourceLocation getSpellResource() {
            return new ResourceLocation("irons_spellbooks", "none");
        }

        @Override public MutableComponent getDisplayName(Player player) { return Component.m_237113_("None"); }

        @Override public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) { return List.of(); }
    };

    /** The empty spell: its cast does nothing. */
    public static AbstractSpell none() { return NONE; }

    /** The spell under the id, or none() for an unknown one. */
    public static AbstractSpell getSpell(ResourceLocation id) {
        AbstractSpell spell = REGISTRY.getValue(id);
        return spell == null ? NONE : spell;
    }
}
