// Stand-in for TaCZ's CommonGunIndex: a gun's data, type and display name.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.data.gun.GunData;

public record CommonGunIndex(GunData getGunData, String getType, String name) {
}
