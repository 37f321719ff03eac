// Stand-in for Brigadier's RequiredArgumentBuilder: a greedy string argument node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.CommandNode;

public class RequiredArgumentBuilder<S> extends ArgumentBuilder<S, RequiredArgumentBuilder<S>> {
    private final String name;

    public RequiredArgumentBuilder(String name) {
        this.name = name;
    }

    @Override
    protected RequiredArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    protected CommandNode<S> createNode() {
        return new CommandNode<>(name, true);
    }
}
