/*
 * An immutable holder: all three fields are final and set once in the constructor, and only name
 * and unlocked have getters.
 */
package com.zf.socialgamingnetwork;

/**
 * An achievement as the engine receives it: its name, whether it is unlocked, and its value (the
 * steps done, or 1 for an unlocked one). The engine reads the fields.
 */
public class ZAchievement {
    private final String name;
    private final boolean unlocked;
    /**
     * Has no getter, so native code reads it directly.
     */
    private final float value;

    public ZAchievement(String name, boolean unlocked, float value) {
        this.name = name;
        this.unlocked = unlocked;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public boolean isUnlocked() {
        return this.unlocked;
    }
}
