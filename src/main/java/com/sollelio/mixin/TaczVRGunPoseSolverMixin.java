package com.sollelio.mixin;

import com.sollelio.client.ReloadController;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes TaCZVR's gun-pose solver treat the local player's off hand as busy
 * whenever we take it over, so it can't fight our hand-snaps to the gun.
 */
@Pseudo
@Mixin(targets = "com.taczvr.client.GunPoseSolver", remap = false)
public abstract class TaczVRGunPoseSolverMixin {

    @Inject(method = "offHandFree", at = @At("HEAD"), cancellable = true, require = 0)
    private static void sollelio$offHandBusy(Player player, CallbackInfoReturnable<Boolean> cir) {
        if (player == Minecraft.m_91087_().f_91074_ && ReloadController.offHandBusy()) {
            cir.setReturnValue(false);
        }
    }
}
