// Stand-in for TaCZ VR Compat's MagazineModule, target of TaczVRMagazineModuleMixin: its own magazine
// handling is active while the player holds a gun.
package com.taczvr.client.interact;

import com.tacz.guns.api.item.IGun;

import net.minecraft.client.Minecraft;

public class MagazineModule {
    public boolean isActive() {
        return Minecraft.m_91087_().f_91074_ != null && IGun.getIGunOrNull(Minecraft.m_91087_().f_91074_.m_21205_()) != null;
    }
}
