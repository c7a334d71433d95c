// Stand-in for Mojang's InputConstants: the unbound key.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key f_84822_ = new Key();

    private InputConstants() {}

    public static final class Key {
    }
}
