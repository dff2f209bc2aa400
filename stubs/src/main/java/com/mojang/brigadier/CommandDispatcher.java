// Stand-in for Brigadier's command dispatcher: holds the command tree, parses input against it and runs commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a command tree under the root; a literal already there is merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses the input (words separated by single spaces) for the source and runs the command of the
     * last node reached. Throws for unknown or incomplete input, for a node the source may not use,
     * and for an argument that fails to parse.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        List<CommandSyntaxException> errors = new ArrayList<>();
        int[] furthest = {0};
        CommandNode<S> end = walk(root, reader, source, arguments, errors, furthest);
        if (end == null) {
            if (errors.size() == 1) throw errors.get(0);
            reader.setCursor(furthest[0]);
            // An unknown word is shown whole before the error mark.
            while (errors.isEmpty() && reader.canRead() && reader.peek() != ' ') reader.skip();
            throw (errors.isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader);
        }
        if (end.getCommand() == null) {
            reader.setCursor(input.length());
            throw UNKNOWN_COMMAND.createWithContext(reader);
        }
        return end.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /**
     * From the reader's cursor, matches the rest of the input below the node and returns the node where it
     * ends, or null (cursor restored) when no usable child matches. Literals are tried before arguments;
     * a failed branch is left for the next candidate.
     */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                                List<CommandSyntaxException> errors, int[] furthest) {
        if (!reader.canRead()) return node;
        int start = reader.getCursor();
        furthest[0] = Math.max(furthest[0], start);
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> branch = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, branch);
                if (reader.canRead() && reader.peek() != ' ') throw EXPECTED_SEPARATOR.createWithContext(reader);
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            if (reader.canRead()) reader.skip();
            CommandNode<S> end = walk(child, reader, source, branch, errors, furthest);
            if (end != null) {
                arguments.putAll(branch);
                return end;
            }
        }
        reader.setCursor(start);
        return null;
    }
}
