/*
 * Describes one template parameter as a key, a kind, a default and a label. Each factory fixes the
 * kind and boxes its default into the Object field, and ParamValues.defaultsFor later turns that
 * default into text with String.valueOf.
 */
package com.example.myspellsaddon.spellmaker;

/**
 * One named parameter of a template: its kind, its default and the label shown for it.
 */
public record ParamDef(String key, Kind kind, Object defaultValue, String label) {

    /**
     * FLOAT, INT and BOOL defaults are boxed numbers or booleans; the other kinds take a string
     * default, an id for PARTICLE, ITEM, MOB_EFFECT and SCHOOL.
     */
    public enum Kind { FLOAT, INT, BOOL, PARTICLE, ITEM, MOB_EFFECT, SCHOOL, STRING }

    /**
     * A default of 1.5f is stored as a Float, becomes the text "1.5" in defaultsFor, and getFloat
     * parses it back.
     */
    public static ParamDef floatParam(String key, float dflt, String label) {
        return new ParamDef(key, Kind.FLOAT, dflt, label);
    }

    public static ParamDef intParam(String key, int dflt, String label) {
        return new ParamDef(key, Kind.INT, dflt, label);
    }

    public static ParamDef boolParam(String key, boolean dflt, String label) {
        return new ParamDef(key, Kind.BOOL, dflt, label);
    }

    public static ParamDef particleParam(String key, String dfltParticleId, String label) {
        return new ParamDef(key, Kind.PARTICLE, dfltParticleId, label);
    }

    public static ParamDef itemParam(String key, String dfltItemId, String label) {
        return new ParamDef(key, Kind.ITEM, dfltItemId, label);
    }

    public static ParamDef mobEffectParam(String key, String dfltEffectId, String label) {
        return new ParamDef(key, Kind.MOB_EFFECT, dfltEffectId, label);
    }

    public static ParamDef schoolParam(String key, String dfltSchoolId, String label) {
        return new ParamDef(key, Kind.SCHOOL, dfltSchoolId, label);
    }

    public static ParamDef stringParam(String key, String dflt, String label) {
        return new ParamDef(key, Kind.STRING, dflt, label);
    }
}
