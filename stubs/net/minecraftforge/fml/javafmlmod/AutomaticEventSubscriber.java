// Stand-in for FML's AutomaticEventSubscriber: registers a mod's @Mod.EventBusSubscriber classes on the MOD
// or FORGE bus, those meant for this physical side (a client) only.
package net.minecraftforge.fml.javafmlmod;

import java.util.Arrays;
import java.util.Collection;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fml.common.Mod;

public final class AutomaticEventSubscriber {
    private AutomaticEventSubscriber() {}

    public static void inject(String modId, Collection<Class<?>> classes, EventBus modBus) {
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !sub.modid().equals(modId) || !Arrays.asList(sub.value()).contains(Dist.CLIENT)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
    }
}
