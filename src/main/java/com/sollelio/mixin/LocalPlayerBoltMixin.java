/*
 * Injects at the head of TaCZ's tickAutoBolt and cancels the whole call whenever
 * ReloadController.suppressAutoBolt() reports true, so no automatic chambering happens on that
 * tick. Otherwise the original method runs unchanged.
 */
package com.sollelio.mixin;

import com.tacz.guns.client.gameplay.LocalPlayerBolt;
import com.sollelio.client.ReloadController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops TaCZ's local bolt machine from auto-chambering between shots on
 * manual-cycle guns.
 */
@Mixin(value = LocalPlayerBolt.class, remap = false)
public abstract class LocalPlayerBoltMixin {

    @Inject(method = "tickAutoBolt", at = @At("HEAD"), cancellable = true)
    private void sollelio$manualBolt(CallbackInfo ci) {
        // Checked again on every call, so auto-bolting resumes as soon as the controller stops
        // asking for suppression.
        if (ReloadController.suppressAutoBolt()) {
            ci.cancel();
        }
    }
}
