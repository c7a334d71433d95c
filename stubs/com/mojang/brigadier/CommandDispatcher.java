// Stand-in for Brigadier's CommandDispatcher: registers literal trees and executes a typed command line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.literal, command);
    }

    /** Runs a command line such as "sollelio calibrate mag"; an unknown or incomplete one is refused with the game's
     *  message, pointing where the line went wrong. */
    public int execute(String input, S source) {
        Map<String, LiteralArgumentBuilder<S>> level = roots;
        LiteralArgumentBuilder<S> node = null;
        String read = "";
        for (String word : input.trim().split("\\s+")) {
            read = read.isEmpty() ? word : read + " " + word;
            node = level.get(word);
            if (node == null) break;
            level = node.children;
        }
        if (node == null || node.command == null) {
            throw new IllegalArgumentException("Unknown or incomplete command, see below for error\n" + read + "<--[HERE]");
        }
        return node.command.run(new CommandContext<>());
    }
}
