// Stand-in for Vivecraft's InteractModule: something a VR hand's interact press can go to.
package org.vivecraft.api.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

public interface InteractModule {
    int getPriority();
    ResourceLocation getId();
    boolean isActive(LocalPlayer player, InteractionHand hand, Vec3 handPos);
    boolean onPress(LocalPlayer player, InteractionHand hand);
}
