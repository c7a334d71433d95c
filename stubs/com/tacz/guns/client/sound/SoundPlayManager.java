// Stand-in for TaCZ's SoundPlayManager: prints the gun sound played.
package com.tacz.guns.client.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class SoundPlayManager {
    private SoundPlayManager() {}

    public static void playClientSound(LivingEntity entity, ResourceLocation sound, float volume, float pitch, int distance) {
        System.out.println("[gun sound] " + sound);
    }
}
