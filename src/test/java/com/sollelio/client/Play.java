/*
 * Wraps an example Session for the tests. While a script runs, run swaps System.out for an
 * in-memory UTF-8 stream, then restores it even if the script throws, echoes the capture to the
 * real output and returns it. The static helpers read the gun in the local player's main hand, and
 * its ammo and chamber, through the TaCZ gun item. defaults sets each public option of the client
 * and common configs back to its default.
 */
package com.sollelio.client;

import com.sollelio.config.SolleLioConfig;
import com.tacz.guns.api.item.gun.AbstractGunItem;

import example.Session;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;

/** Drives the example session for the tests and keeps what it printed. */
final class Play {
    /** A VR player standing at the origin, gun hand at (0, 1.2, -0.35), off hand away from the gun and the belt. */
    static final String VR = "mod vivecraft\nmod taczvr\nstart\nvr on\nfloor 0\nhead 0 1.6 0\nwaist 0 1 0\n"
            + "main 0 1.2 -0.35\noff -0.3 1.4 -0.3\n";

    final Session session;

    Play(Path pack, Path config) {
        session = new Session(pack, config);
    }

    /** Runs a script; returns what it printed. */
    String run(String script) {
        PrintStream was = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            session.run(script);
        } finally {
            // The restore is in finally so a failing script cannot leave later output captured.
            System.setOut(was);
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        // Echoed so the test log still shows everything the session printed.
        was.print(printed);
        return printed;
    }

    static ItemStack gun() {
        return Minecraft.m_91087_().f_91074_.m_21205_();
    }

    static int ammo() {
        return ammo(gun());
    }

    static int ammo(ItemStack gun) {
        // The cast throws ClassCastException if the held item is not a gun item.
        return ((AbstractGunItem) gun.m_41720_()).getCurrentAmmoCount(gun);
    }

    static boolean chambered() {
        return chambered(gun());
    }

    static boolean chambered(ItemStack gun) {
        return ((AbstractGunItem) gun.m_41720_()).hasBulletInBarrel(gun);
    }

    /** Puts every option back to its default. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void defaults() {
        for (Object config : new Object[]{SolleLioConfig.CLIENT, SolleLioConfig.COMMON}) {
            // getFields sees only public fields, and each is cast to ConfigValue, so any other
            // kind of public field would make this throw.
            for (Field f : config.getClass().getFields()) {
                try {
                    ForgeConfigSpec.ConfigValue value = (ForgeConfigSpec.ConfigValue) f.get(config);
                    value.set(value.getDefault());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
