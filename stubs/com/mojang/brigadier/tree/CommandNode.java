// Stand-in for Brigadier's CommandNode: a literal word or a greedy argument, with its children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Brigadier's CommandNode is abstract, with literal and argument subclasses; here one concrete
 * class marks an argument with a boolean.
 */
public class CommandNode<S> {
    private final String name;
    private final boolean argument;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;
    private CommandNode<S> redirect;

    public CommandNode(String name, boolean argument) {
        this.name = name;
        this.argument = argument;
    }

    public void setup(Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    /** Adds the node, merging it into a child of the same name. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        if (node.redirect != null) existing.redirect = node.redirect;
        for (CommandNode<S> child : node.children.values()) existing.addChild(child);
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public String getName() { return name; }
    public boolean isArgument() { return argument; }
    public Command<S> getCommand() { return command; }
    public CommandNode<S> getRedirect() { return redirect; }

    public boolean canUse(S source) {
        return requirement.test(source);
    }
}
