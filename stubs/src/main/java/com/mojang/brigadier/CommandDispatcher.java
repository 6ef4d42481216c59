// Stand-in for Mojang's Brigadier (not served by any registry): parses a line word by word down the
// registered literal and argument nodes and runs the command of the last node.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> candidates = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : input.trim().split("\\s+")) {
            node = next(candidates, word, arguments);
            if (node == null) {
                throw new CommandSyntaxException("Unknown or incorrect argument '" + word + "' in: " + input);
            }
            candidates = node.getArguments();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Literals win over arguments; an argument that rejects the word reports why. */
    private ArgumentBuilder<S, ?> next(List<ArgumentBuilder<S, ?>> candidates, String word,
            Map<String, Object> arguments) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> candidate : candidates) {
            if (candidate instanceof LiteralArgumentBuilder && candidate.parse(word, arguments)) {
                return candidate;
            }
        }
        for (ArgumentBuilder<S, ?> candidate : candidates) {
            if (!(candidate instanceof LiteralArgumentBuilder) && candidate.parse(word, arguments)) {
                return candidate;
            }
        }
        return null;
    }
}
