package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * A composite: casts the two templates named by firstComponent and secondComponent (template ids), in that order,
 * each with its own defaults. An empty or unknown id casts nothing in its place.
 */
public class HybridSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "hybrid"; }
    @Override public String displayName() { return "Hybrid"; }

    /** The templates a composite or random pick may draw from: every template of the mod. */
    public static List<SpellMakerTemplate> availableComponents() {
        return SpellMakerTemplates.all();
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.stringParam("firstComponent", "", "First Component (template id)"),
                ParamDef.stringParam("secondComponent", "", "Second Component (template id)")));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        for (String key : List.of("firstComponent", "secondComponent")) {
            String componentId = values.getString(key, "");
            for (SpellMakerTemplate t : availableComponents()) {
                if (!componentId.isEmpty() && t.id().equals(componentId)) t.cast(level, caster, ParamValues.defaultsFor(t));
            }
        }
    }
}
