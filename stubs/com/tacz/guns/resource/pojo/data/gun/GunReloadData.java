// Stand-in for TaCZ's GunReloadData: the gun's feed type.
package com.tacz.guns.resource.pojo.data.gun;

public class GunReloadData {
    private FeedType type = FeedType.MAGAZINE;

    public FeedType getType() { return type; }
}
