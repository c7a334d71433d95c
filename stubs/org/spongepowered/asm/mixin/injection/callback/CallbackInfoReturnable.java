// Stand-in for Mixin's CallbackInfoReturnable: cancels the target with a return value.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R value;

    public void setReturnValue(R value) {
        this.value = value;
        cancel();
    }

    public R getReturnValue() { return value; }
}
