package com.example.myspellsaddon.spellmaker;

/** The group a template is listed under. */
public enum TemplateCategory {
    UNIQUE,
    GROUND_EFFECTS,
    UTILITY,
    CHANNELING,
    MOVEMENT,
    BORDERLANDS,
    INSTANT_CAST,
    HOLD_TO_CAST,
    SUMMON,
    COMBO,
    TARGET_REQUIRED,
    MELEE,
    LASER,
    MYTHIC,
    TRICK_SHOT
}
