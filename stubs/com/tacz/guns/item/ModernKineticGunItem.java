// Stand-in for TaCZ's gun item.
package com.tacz.guns.item;

import com.tacz.guns.api.item.gun.AbstractGunItem;

public class ModernKineticGunItem extends AbstractGunItem {
    public static final ModernKineticGunItem INSTANCE = new ModernKineticGunItem();
}
