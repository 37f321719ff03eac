/*
 * Registers the emergencyop command tree with Brigadier, plus an eop alias that redirects to it,
 * and turns each subcommand into chat output. Login and logout pass the caller's input or UUID to
 * SessionManager and echo the string it returns. Status and history read SessionManager,
 * AuditLogger and CipherManager and print formatted lines, while gui only sends a packet to the
 * caller's client. Four subcommands carry a requires predicate; the two session commands do not.
 * Every handler returns 1 when it runs to the end, and login, logout and gui return 0 when the
 * source is not a ServerPlayer.
 */
package es.ellatia.emergencyop.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import es.ellatia.emergencyop.EmergencyOpMod;
import es.ellatia.emergencyop.audit.AuditEntry;
import es.ellatia.emergencyop.audit.AuditLogger;
import es.ellatia.emergencyop.network.AuditScreenPackets;
import es.ellatia.emergencyop.network.NetworkHandler;
import es.ellatia.emergencyop.session.CipherManager;
import es.ellatia.emergencyop.session.SessionData;
import es.ellatia.emergencyop.session.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Handler de comandos del servidor.
 *
 * - Los comandos login y logout NO requieren OP (funcionan para cualquier jugador).
 * - Los comandos help, gui, status, history SÍ requieren nivel 2 (OP),
 *   filtrado mediante .requires(cs -> cs.m_6761_(2)) en el nodo literal.
 */
public class CommandsHandler {

    /**
     * Call this once with the server's dispatcher. The two register calls inside must stay in this
     * order, because the alias looks up the already registered emergencyop child by name and would
     * find nothing if it ran first.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        // Every subcommand is a child of this literal, so each one is reached as /emergencyop
        // <name> or through the eop redirect below.
        dispatcher.register(
                Commands.m_82127_("emergencyop")

                        // ── /eop login <contraseña>
                        // Sin .requires(): cualquier jugador puede intentar el login
                        .then(Commands.m_82127_("login")
                                .then(Commands.m_82129_("password",
                                                StringArgumentType.greedyString())
                                        .executes(CommandsHandler::loginCommand)))

                        // ── /eop logout
                        // Sin .requires(): cualquier jugador dentro de sesión puede salir
                        .then(Commands.m_82127_("logout")
                                .executes(CommandsHandler::logoutCommand))

                        // ── /eop help — Requiere OP nivel 2
                        .then(Commands.m_82127_("help")
                                .requires(cs -> cs.m_6761_(2))
                                .executes(CommandsHandler::helpCommand))

                        // ── /eop gui — Requiere OP nivel 2
                        .then(Commands.m_82127_("gui")
                                .requires(cs -> cs.m_6761_(2))
                                .executes(CommandsHandler::guiCommand))

                        // ── /eop status — Requiere OP nivel 2
                        .then(Commands.m_82127_("status")
                                .requires(cs -> cs.m_6761_(2))
                                .executes(CommandsHandler::statusCommand))

                        // ── /eop history — Requiere OP nivel 2
                        .then(Commands.m_82127_("history")
                                .requires(cs -> cs.m_6761_(2))
                                .executes(CommandsHandler::historyCommand))
        );

        // Alias /eop
        dispatcher.register(
                Commands.m_82127_("eop")
                        .redirect(dispatcher.getRoot().getChild("emergencyop"))
        );

        EmergencyOpMod.LOGGER.info("[INDL-EOP] Commands registered: /emergencyop, /eop");
    }

    // ============================================================
    // /eop login <contraseña>
    // ============================================================
    private static int loginCommand(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // Only a ServerPlayer source gets a session, so any other source gets an error message and
        // a return of 0. The pattern binding makes player available for the rest of the method.
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_243053_(Component.m_237113_(
                    "§c[INDL-EOP] Este comando solo puede ser ejecutado por un jugador"));
            return 0;
        }
        // greedyString takes everything after login, spaces included, so a password containing
        // spaces arrives whole.
        String password = StringArgumentType.getString(ctx, "password");
        // SessionManager decides the outcome and returns the text to show. This handler returns 1
        // whether that text reports success or refusal, so the command result alone does not tell
        // whether the login worked.
        String result = SessionManager.startSession(player, password);
        player.m_213846_(Component.m_237113_(result));
        return 1;
    }

    // ============================================================
    // /eop logout
    // ============================================================
    private static int logoutCommand(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_243053_(Component.m_237113_(
                    "§c[INDL-EOP] Este comando solo puede ser ejecutado por un jugador"));
            return 0;
        }
        // endSession receives only the UUID from m_20148_(), so no password is needed to leave. As
        // with login, the returned text is shown and 1 is returned either way.
        String result = SessionManager.endSession(player.m_20148_());
        player.m_213846_(Component.m_237113_(result));
        return 1;
    }

    // ============================================================
    // /eop help
    // ============================================================
    private static int helpCommand(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // Output is fixed text that reads no state; the empty lines at the start and in the middle
        // only space the block out in chat.
        src.m_243053_(Component.m_237113_(""));
        src.m_243053_(Component.m_237113_("§6§l══════ [INDL-EOP] EMERGENCY OP v1.0.0 ══════"));
        src.m_243053_(Component.m_237113_("§e/eop login <password> §7- Iniciar sesión de emergencia §8(nivel 0)"));
        src.m_243053_(Component.m_237113_("§e/eop logout §7- Finalizar sesión de emergencia §8(nivel 0)"));
        src.m_243053_(Component.m_237113_("§e/eop help §7- Mostrar esta ayuda §8(OP)"));
        src.m_243053_(Component.m_237113_("§e/eop gui §7- Abrir panel de auditoría §8(OP)"));
        src.m_243053_(Component.m_237113_("§e/eop status §7- Ver sesiones activas §8(OP)"));
        src.m_243053_(Component.m_237113_("§e/eop history §7- Ver historial de sesiones §8(OP)"));
        src.m_243053_(Component.m_237113_(""));
        src.m_243053_(Component.m_237113_("§7Sistema de contraseña: §6The Hybrid Cipher"));
        // This mirrors CipherManager.generatePasswordForDate: SHA-256 of the secret word followed
        // by the ddMMyyyy date, written as hex, cut to ModConfig.HASH_LENGTH characters and
        // upper-cased. The eight X only illustrate the shape; the real length follows that config
        // value, up to 64 hex characters.
        src.m_243053_(Component.m_237113_("§7Fórmula: §fSHA-256(secretWord + DDMMYYYY) → §6INDL-XXXXXXXX"));
        src.m_243053_(Component.m_237113_("\u00a76\u00a7l\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        return 1;
    }

    // ============================================================
    // /eop status
    // ============================================================
    private static int statusCommand(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // The collection is read once, so the count line and the listed rows come from the same
        // snapshot of active sessions.
        Collection<SessionData> active = SessionManager.getActiveSessions();

        src.m_243053_(Component.m_237113_(""));
        src.m_243053_(Component.m_237113_("§6§l[INDL-EOP] Estado del Sistema"));
        src.m_243053_(Component.m_237113_("§7Sesiones activas: §f" + active.size()));
        src.m_243053_(Component.m_237113_("§7Sesiones guardadas: §f" + AuditLogger.getSessionCount()));
        // Computed fresh from LocalDate.now() on every call, so the value changes at the server's
        // local midnight. It is shown to anyone who passes this node's requires check.
        src.m_243053_(Component.m_237113_("§7Contraseña de hoy: §6" +
                CipherManager.generateTodayPassword()));
        src.m_243053_(Component.m_237113_("\u00a78\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"));

        if (active.isEmpty()) {
            src.m_243053_(Component.m_237113_("§7No hay sesiones activas."));
        } else {
            for (SessionData session : active) {
                // Worked example: 125400 ms left gives 125 s, so min is 2 and sec is 5, printed as
                // 2:05 thanks to the %02d padding. Integer division drops the leftover 400 ms, and
                // a session past its time shows 0:00 because getRemainingMs never goes below zero.
                long remainingMs = session.getRemainingMs();
                long remainingSec = remainingMs / 1000;
                long min = remainingSec / 60;
                long sec = remainingSec % 60;
                // Acciones counts every entry in the session's audit log, whatever its type.
                src.m_243053_(Component.m_237113_(
                        " §a▶ §f" + session.getPlayerName() +
                                " §7— Quedan: §e" + min + ":" + String.format("%02d", sec) +
                                " §7— Acciones: §f" + session.getAuditLog().size()
                ));
            }
        }
        src.m_243053_(Component.m_237113_("\u00a78\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"));
        return 1;
    }

    // ============================================================
    // /eop history
    // ============================================================
    private static int historyCommand(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // All saved sessions are loaded on each call even though at most 15 rows are printed, and
        // the header count uses the full list size.
        List<SessionData> sessions = AuditLogger.loadAllSessions();

        src.m_243053_(Component.m_237113_(""));
        src.m_243053_(Component.m_237113_("§6§l[INDL-EOP] Historial de Sesiones §7(" +
                sessions.size() + ")"));
        src.m_243053_(Component.m_237113_("\u00a78\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"));

        if (sessions.isEmpty()) {
            src.m_243053_(Component.m_237113_("§7No hay sesiones guardadas."));
        } else {
            // One formatter is made per call and uses the JVM default time zone to turn startTime
            // milliseconds into dd/MM/yyyy HH:mm.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            int shown = 0;
            for (SessionData session : sessions) {
                // The cap is checked at the start of each iteration, so the summary line appears
                // only when a 16th session exists. With 20 sessions, 15 rows print and then a line
                // saying 5 more. With exactly 15, the loop ends normally and no summary is
                // printed.
                if (shown >= 15) {
                    src.m_243053_(Component.m_237113_(
                            "§7  ... y " + (sessions.size() - 15) +
                                    " más. Usa /eop gui para ver todo."));
                    break;
                }
                String date = sdf.format(new Date(session.getStartTime()));
                int actions = session.getAuditLog().size();
                // Any COMMAND_BLOCKED entry switches the row marker from the check to the warning
                // sign and appends the blocked count.
                int blocked = session.countByType(AuditEntry.AuditType.COMMAND_BLOCKED);
                String status = blocked > 0 ? "§c⚠" : "§a✔";
                // The minutes column shows getDurationMinutes, the length the session was created
                // with, not the time that actually passed between start and end.
                src.m_243053_(Component.m_237113_(
                        " " + status + " §f" + session.getPlayerName() +
                                " §8| §7" + date +
                                " §8| §f" + session.getDurationMinutes() + " min" +
                                " §8| §f" + actions + " acciones" +
                                (blocked > 0 ? " §c(" + blocked + " bloqueados)" : "")
                ));
                shown++;
            }
        }

        src.m_243053_(Component.m_237113_("\u00a78\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"));
        src.m_243053_(Component.m_237113_("§7Usa §b/eop gui§7 para inspección detallada"));
        return 1;
    }

    // ============================================================
    // /eop gui — Abre el panel de auditoría en el cliente
    // ============================================================
    private static int guiCommand(CommandContext<CommandSourceStack> ctx) {
        // The open-screen packet is addressed through PacketDistributor.PLAYER to the caller
        // alone, so the panel only opens on the client of the player who ran the command.
        CommandSourceStack src = ctx.getSource();
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_243053_(Component.m_237113_(
                    "§c[INDL-EOP] Este comando solo se puede ejecutar como jugador"));
            return 0;
        }

        // Enviar paquete al cliente para abrir la pantalla de auditoría
        NetworkHandler.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new AuditScreenPackets.OpenAuditScreenPacket()
        );

        // This confirmation is sent as soon as the packet is handed to the channel; it does not
        // wait for, or confirm, that the client opened the screen.
        src.m_243053_(Component.m_237113_("§a[INDL-EOP] Abriendo panel de auditoría..."));
        return 1;
    }
}
