/*
 * Connects the client to Forge's two event buses. The mod-bus half runs at startup: it registers
 * the VR interact module, optionally launches test modes, registers the four key mappings and
 * hooks gun-sound rebuilding to resource reloads. The forge-bus half runs during play: it drives
 * the reload controller once per tick, cancels TACZ's client reload for the local player when the
 * controller asks, and registers the /sollelio calibrate commands, which hand their work to the
 * reload controller.
 */
package com.sollelio.client;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.tacz.guns.api.event.common.GunReloadEvent;
import com.sollelio.SolleLioMod;
import com.sollelio.client.vr.VRCompat;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Event subscriptions: mod bus (key registration, reload listener) and forge bus (tick, taking over the reload). */
public final class ClientEvents {

    private ClientEvents() {
    }

    @Mod.EventBusSubscriber(modid = SolleLioMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {

        private ModBus() {
        }

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            VRCompat.registerInteractModule();
            // Test modes are opt-in via -Dsollelio.<mode>=true; their classes are only looked up by name.
            for (String mode : new String[]{"SelfTest", "Playtest"}) {
                // Boolean.getBoolean reads a system property, e.g. -Dsollelio.selftest=true loads
                // com.sollelio.client.SelfTest and calls its static start with no receiver.
                if (Boolean.getBoolean("sollelio." + mode.toLowerCase(Locale.ROOT))) {
                    try {
                        Class.forName("com.sollelio.client." + mode).getMethod("start").invoke(null);
                    } catch (ReflectiveOperationException e) {
                        // A requested mode that cannot be found or started stops setup instead of
                        // being silently ignored.
                        throw new IllegalStateException(mode + " requested but not included in this build", e);
                    }
                }
            }
        }

        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            // Key mappings must be registered during this event to show up in the controls menu
            // and be usable later.
            event.register(SolleLioKeys.GRAB);
            event.register(SolleLioKeys.CALIBRATE_LOAD);
            event.register(SolleLioKeys.CALIBRATE_RACK);
            event.register(SolleLioKeys.CALIBRATE_RESET);
        }

        /** Rebuilds the gun sounds on every resource reload. */
        @SubscribeEvent
        public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
            // The cast picks the single-method listener interface so the lambda can be passed
            // here.
            event.registerReloadListener((ResourceManagerReloadListener) manager -> GunSounds.rebuild());
        }
    }

    @Mod.EventBusSubscriber(modid = SolleLioMod.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ForgeBus {

        private ForgeBus() {
        }

        /** Runs the reload controller once per client tick. */
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Tick events fire at START and END; checking the phase keeps the controller to one
            // call per tick.
            if (event.phase == TickEvent.Phase.END) {
                ReloadController.tick(Minecraft.m_91087_());
            }
        }

        /** Cancels TACZ's own client-side reload for the local player while the controller blocks it. */
        @SubscribeEvent(priority = EventPriority.HIGH)
        public static void onTaczReload(GunReloadEvent event) {
            // Server-side reload events are never touched.
            if (event.getLogicalSide() != LogicalSide.CLIENT) {
                return;
            }
            // Reloads of other entities seen on the client pass through unchanged.
            if (event.getEntity() != Minecraft.m_91087_().f_91074_) {
                return;
            }
            if (ReloadController.blocksTaczReload()) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onRegisterCommands(RegisterClientCommandsEvent event) {
            // Builds /sollelio calibrate mag|port|rack|reset; each leaf runs with no arguments.
            LiteralArgumentBuilder<CommandSourceStack> calibrate = Commands.m_82127_("calibrate")
                    .then(Commands.m_82127_("mag").executes(c -> calibrate(GunGeometry.Part.MAG)))
                    .then(Commands.m_82127_("port").executes(c -> calibrate(GunGeometry.Part.PORT)))
                    .then(Commands.m_82127_("rack").executes(c -> calibrate(GunGeometry.Part.RACK)))
                    .then(Commands.m_82127_("reset").executes(c -> reset()));
            event.getDispatcher().register(Commands.m_82127_("sollelio").then(calibrate));
        }

        /**
         * The return value is the command result: 1 when the controller accepted the calibration,
         * 0 otherwise.
         */
        private static int calibrate(GunGeometry.Part part) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player == null) {
                return 0;
            }
            // A false result is reported to the player with the "need VR" message.
            if (!ReloadController.calibrateFromCommand(player, part)) {
                player.m_5661_(Component.m_237115_("vrmagreload.calibration.need_vr"), false);
                return 0;
            }
            return 1;
        }

        private static int reset() {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // Short-circuiting keeps a null player away from the controller; any failure yields 0.
            return player != null && ReloadController.resetFromCommand(player) ? 1 : 0;
        }
    }
}
