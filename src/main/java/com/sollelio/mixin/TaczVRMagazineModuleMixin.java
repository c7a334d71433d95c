package com.sollelio.mixin;

import com.sollelio.client.ReloadController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Disables TaCZVR's magazine module while our reload is active.
 * {@code @Pseudo} + require=0 keeps this harmless if TaCZVR's class is missing.
 */
@Pseudo
@Mixin(targets = "com.taczvr.client.interact.MagazineModule", remap = false)
public abstract class TaczVRMagazineModuleMixin {

    @Inject(method = "isActive", at = @At("HEAD"), cancellable = true, require = 0)
    private void sollelio$yield(CallbackInfoReturnable<Boolean> cir) {
        if (ReloadController.isActive()) {
            cir.setReturnValue(false);
        }
    }
}
