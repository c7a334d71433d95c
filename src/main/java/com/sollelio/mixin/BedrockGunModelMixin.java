package com.sollelio.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.model.BedrockGunModel;
import com.sollelio.client.GunModelHooks;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the reload visuals and captures the gun's parts around TaCZ's gun model render.
 */
@Mixin(value = BedrockGunModel.class, remap = false)
public abstract class BedrockGunModelMixin {

    /**
     * HEAD runs this before any of render's code. The parameters copy render's signature so the
     * injection matches it.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void sollelio$before(PoseStack poseStack, ItemStack stack, ItemDisplayContext displayContext,
                                 RenderType renderType, int light, int overlay, CallbackInfo ci) {
        // The cast through Object is needed because the compiler sees this as the mixin type. At
        // runtime the mixin is merged into BedrockGunModel.
        GunModelHooks.before((BedrockGunModel) (Object) this, poseStack, stack, displayContext);
    }

    /**
     * RETURN matches each return in render, so after runs on every normal exit but not when render
     * throws.
     */
    @Inject(method = "render", at = @At("RETURN"))
    private void sollelio$after(PoseStack poseStack, ItemStack stack, ItemDisplayContext displayContext,
                                RenderType renderType, int light, int overlay, CallbackInfo ci) {
        GunModelHooks.after();
    }
}
