/*
 * Declares four client key mappings that share one category and are built by a single factory
 * method, so each gets the same in-game conflict context and the same default input.
 */
package com.sollelio.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;

/**
 * Unbound by default.
 */
public final class SolleLioKeys {

    private static final String CATEGORY = "key.categories.vrmagreload";

    public static final KeyMapping GRAB = key("key.vrmagreload.grab");
    public static final KeyMapping CALIBRATE_LOAD = key("key.vrmagreload.calibrate_load");
    public static final KeyMapping CALIBRATE_RACK = key("key.vrmagreload.calibrate_rack");
    public static final KeyMapping CALIBRATE_RESET = key("key.vrmagreload.calibrate_reset");

    private SolleLioKeys() {}

    private static KeyMapping key(String name) {
        // IN_GAME lets these bindings share a key with bindings used only in menus or screens,
        // while still conflicting with other in-game bindings.
        return new KeyMapping(name, KeyConflictContext.IN_GAME, InputConstants.f_84822_, CATEGORY);
    }
}
