// Stand-in for Brigadier's CommandContext: the source, the parsed arguments and the command reached.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, String> arguments;
    private final Command<S> command;

    public CommandContext(S source, Map<String, String> arguments, Command<S> command) {
        this.source = source;
        this.arguments = arguments;
        this.command = command;
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return command;
    }

    /**
     * Takes no class, unlike Brigadier's getArgument(name, clazz); values are always strings here.
     */
    public String getArgument(String name) {
        String value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "'");
        return value;
    }
}
