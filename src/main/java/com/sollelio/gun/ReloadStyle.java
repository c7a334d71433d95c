package com.sollelio.gun;

/**
 * How a gun reloads / what part of it the player has to interact with.
 * Derived from {@link GunProfile}.
 */
public enum ReloadStyle {
    /** Detachable-magazine guns: drop mag, slot a new one. */
    MAGAZINE,
    /** Guns with a looping reload: load rounds one at a time. */
    SHELLS,
    /** Revolvers: open the cylinder, load rounds, snap shut. */
    REVOLVER,
    /** Break-action shotguns (cap <= 2): open the barrel, load, snap shut. */
    BREAK_ACTION,
    /** Guns holding a single round: insert the round. */
    SINGLE_SHOT,
    /** Gun feeds straight from the player's ammo inventory: nothing physical to do. */
    NONE;

    /** Styles that have an openable action (cylinder / barrel). */
    public boolean opensAction() {
        return this == REVOLVER || this == BREAK_ACTION;
    }

    /** Styles reloaded round-by-round. */
    public boolean loadsRounds() {
        return this == SHELLS || this == REVOLVER || this == BREAK_ACTION || this == SINGLE_SHOT;
    }
}
