// Working replacement of Mojang's brigadier: holds the command tree, parses input against it and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Walks the tree word by word (literals before arguments; nodes the source may not use are skipped). */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead(node == root ? 1 : 2)) {
            if (node != root) {
                reader.skip();
            }
            int start = reader.getCursor();
            int end = input.indexOf(' ', start);
            // Brigadier's dispatcher parses every usable branch and keeps the best complete parse.
            // This stub instead takes a matching literal, or else the first argument child that
            // parses, and never backtracks if a later word then fails; it also follows no
            // redirects or forks.
            CommandNode<S> next = node.getChild(input.substring(start, end < 0 ? input.length() : end));
            CommandSyntaxException failure = null;
            if (next instanceof LiteralCommandNode<S> && next.canUse(source)) {
                reader.setCursor(end < 0 ? input.length() : end);
            } else {
                next = null;
                for (CommandNode<S> child : node.getChildren()) {
                    if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) {
                        continue;
                    }
                    reader.setCursor(start);
                    try {
                        Object value = argument.getType().parse(reader);
                        if (reader.canRead() && reader.peek() != ' ') {
                            throw reader.error("Expected whitespace to end one argument, but found trailing data");
                        }
                        arguments.put(argument.getName(), value);
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (failure == null) {
                            failure = e;
                        }
                    }
                }
            }
            if (next == null) {
                reader.setCursor(start);
                throw failure != null ? failure
                        : reader.error(node == root ? "Unknown or incomplete command" : "Incorrect argument for command");
            }
            node = next;
        }
        if (reader.canRead() || node.getCommand() == null) {
            throw reader.error("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
