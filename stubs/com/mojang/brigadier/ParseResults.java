// Stand-in for Brigadier's ParseResults: a parsed line, its context and the line as typed.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final Reader reader;

    public ParseResults(CommandContext<S> context, String line) {
        this.context = context;
        this.reader = new Reader(line);
    }

    public CommandContext<S> getContext() {
        return context;
    }

    public Reader getReader() {
        return reader;
    }

    /** The line as typed, without the slash. */
    public static class Reader {
        private final String string;

        Reader(String string) {
            this.string = string;
        }

        public String getString() {
            return string;
        }
    }
}
