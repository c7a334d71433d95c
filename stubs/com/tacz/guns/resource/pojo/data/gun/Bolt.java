// Stand-in for TaCZ's Bolt: how a gun's action cycles.
package com.tacz.guns.resource.pojo.data.gun;

public enum Bolt { OPEN_BOLT, CLOSED_BOLT, MANUAL_ACTION }
