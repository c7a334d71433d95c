// Stand-in for TaCZ's FeedType: where a gun's rounds come from.
package com.tacz.guns.resource.pojo.data.gun;

public enum FeedType { MAGAZINE, MANUAL, INVENTORY }
