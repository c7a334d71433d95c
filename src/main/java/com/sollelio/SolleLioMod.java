/*
 * Registers the client and common config specs with the mod loading context and sets up the
 * network channel when the mod instance is constructed.
 */
package com.sollelio;

import com.sollelio.config.SolleLioConfig;
import com.sollelio.network.SolleLioNetwork;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/** Mod entry: config spec registration + network channel. */
@Mod(SolleLioMod.MODID)
public final class SolleLioMod {

    public static final String MODID = "vrmagreload";

    public SolleLioMod() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, SolleLioConfig.CLIENT_SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SolleLioConfig.COMMON_SPEC);
        // Channel registration runs once per constructed mod instance, after both config specs are
        // registered.
        SolleLioNetwork.register();
    }
}
