// Stand-in for Brigadier's CommandDispatcher: the command tree, parsing typed lines and running them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", false);

    public CommandNode<S> getRoot() {
        return root;
    }

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    /** Walks the words of the line down the tree, as far as the source may go. */
    public ParseResults<S> parse(String command, S source) {
        CommandNode<S> node = root;
        Map<String, String> arguments = new HashMap<>();
        String rest = command.trim();
        while (!rest.isEmpty()) {
            CommandNode<S> parent = node.getRedirect() != null ? node.getRedirect() : node;
            int space = rest.indexOf(' ');
            String word = space < 0 ? rest : rest.substring(0, space);
            CommandNode<S> next = null;
            for (CommandNode<S> child : parent.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child.isArgument()) {
                    // An argument child takes the whole rest of the line and is tried in insertion
                    // order, even before a matching literal; Brigadier tries a matching literal
                    // first and parses arguments by their type.
                    arguments.put(child.getName(), rest);
                    next = child;
                    rest = "";
                    break;
                }
                if (child.getName().equals(word)) {
                    next = child;
                    rest = space < 0 ? "" : rest.substring(space + 1).trim();
                    break;
                }
            }
            if (next == null) break;
            node = next;
        }
        Command<S> toRun = rest.isEmpty() && node != root ? node.getCommand() : null;
        return new ParseResults<>(new CommandContext<>(source, arguments, toRun), command);
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + parse.getReader().getString());
        }
        return context.getCommand().run(context);
    }
}
