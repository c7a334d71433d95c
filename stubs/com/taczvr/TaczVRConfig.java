// Stand-in for TaCZ VR Compat's config: its buttonReload option (the use button reloads).
package com.taczvr;

import net.minecraftforge.common.ForgeConfigSpec;

public final class TaczVRConfig {
    public static final Client CLIENT = new Client(new ForgeConfigSpec.Builder().push("vr"));

    private TaczVRConfig() {}

    public static final class Client {
        public final ForgeConfigSpec.BooleanValue buttonReload;

        Client(ForgeConfigSpec.Builder b) {
            buttonReload = b.define("buttonReload", false);
        }
    }
}
