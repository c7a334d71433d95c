// Stand-in for Minecraft's SoundEvents: the vanilla cues the mod falls back to, one distinct event each,
// named after their SRG field since the real names are not known here.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11677_ = cue("f_11677_");
    public static final SoundEvent f_11678_ = cue("f_11678_");
    public static final SoundEvent f_11743_ = cue("f_11743_");
    public static final SoundEvent f_11746_ = cue("f_11746_");
    public static final SoundEvent f_11841_ = cue("f_11841_");
    public static final SoundEvent f_11842_ = cue("f_11842_");
    public static final SoundEvent f_11843_ = cue("f_11843_");
    public static final SoundEvent f_12011_ = cue("f_12011_");
    public static final SoundEvent f_12012_ = cue("f_12012_");

    private SoundEvents() {}

    private static SoundEvent cue(String field) {
        return new SoundEvent(new ResourceLocation("minecraft", "cue." + field));
    }
}
