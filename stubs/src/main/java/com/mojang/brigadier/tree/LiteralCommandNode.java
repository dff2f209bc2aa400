// Stand-in for Brigadier's literal node: a fixed word of a command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() { return literal; }

    @Override public String getName() { return literal; }

    /** Only called once getRelevantNodes has matched the word, so it just moves past it. */
    @Override public void parse(StringReader reader, Map<String, Object> arguments) {
        reader.setCursor(reader.getCursor() + literal.length());
    }
}
