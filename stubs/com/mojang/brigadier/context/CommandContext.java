// Stand-in for Brigadier's CommandContext: what a command runs with.
package com.mojang.brigadier.context;

public final class CommandContext<S> {
}
