// Stand-in for Brigadier's RequiredArgumentBuilder: a greedy string argument node.
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<S> extends ArgumentBuilder<S, RequiredArgumentBuilder<S>> {
    public RequiredArgumentBuilder(String name) {
        super(name, true);
    }
}
