// Stand-in for Minecraft's Commands: the server's command dispatcher and the running of a typed line.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    /** argument */
    public static RequiredArgumentBuilder<CommandSourceStack> m_82129_(String name, StringArgumentType type) {
        return new RequiredArgumentBuilder<>(name);
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /** Parses the line, posts CommandEvent and runs it unless cancelled; an error goes back to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        ParseResults<CommandSourceStack> parse = dispatcher.parse(command, source);
        if (MinecraftForge.EVENT_BUS.post(new CommandEvent(parse))) return;
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.m_243053_(Component.m_237113_("§c" + e.getMessage()));
        }
    }
}
