// Stand-in for brigadier's CommandDispatcher: a small working dispatcher of literal and argument nodes.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    // Minecraft's wording of brigadier's built-in errors, as the player sees them.
    static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";
    static final String EXPECTED_SEPARATOR = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a root literal; one registered before under the same name is merged. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the input (no leading slash) and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input), source, new LinkedHashMap<>());
        if (parse.error != null) throw parse.error;
        if (parse.node == root || parse.node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND, input, input.length());
        }
        return parse.node.getCommand().run(new CommandContext<>(source, input, parse.arguments));
    }

    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, int cursor,
            CommandSyntaxException error) { }

    // Tries each usable child at the cursor (a matching literal hides the arguments, as in
    // brigadier) and keeps a complete parse, else the one that got furthest.
    private Parse<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        if (!reader.canRead()) return new Parse<>(node, arguments, start, null);
        Parse<S> best = null;
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : relevant(node, reader)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, args);
                if (reader.canRead() && reader.peek() != ' ') throw reader.error(EXPECTED_SEPARATOR);
            } catch (CommandSyntaxException e) {
                if (firstError == null) firstError = e;
                continue;
            }
            if (reader.canRead()) reader.skip();
            Parse<S> p = parse(child, reader, source, args);
            if (p.error == null && p.node.getCommand() != null) return p;
            if (best == null || p.error == null && best.error != null || p.cursor > best.cursor) best = p;
        }
        if (best != null) return best;
        String input = reader.getString();
        CommandSyntaxException error = firstError != null ? firstError
                : new CommandSyntaxException(node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT, input, input.length());
        return new Parse<>(node, arguments, start, error);
    }

    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader) {
        String s = reader.getString();
        int end = s.indexOf(' ', reader.getCursor());
        CommandNode<S> literal = node.getChild(s.substring(reader.getCursor(), end < 0 ? s.length() : end));
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode)) out.add(child);
        }
        return out;
    }
}
