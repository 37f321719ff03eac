/*
 * Defines the six messages of the audit GUI, each with static encode, decode and handle methods
 * that NetworkHandler registers on its shared CHANNEL. The server opens the screen on a client,
 * which then asks for a session list and gets back light per-session summaries. It can then ask
 * for one session by player UUID and start time and get back a full timeline. Timeline positions
 * can be sent back as a teleport request. Every server-bound handler first needs a player sender
 * who passes the chained m_11303_ check. Every client-bound handler hands its data to AuditScreen
 * on the client thread.
 */
package es.ellatia.emergencyop.network;

import es.ellatia.emergencyop.EmergencyOpMod;
import es.ellatia.emergencyop.audit.AuditEntry;
import es.ellatia.emergencyop.audit.AuditLogger;
import es.ellatia.emergencyop.gui.AuditScreen;
import es.ellatia.emergencyop.session.SessionData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Todos los paquetes de red para el sistema de auditoría GUI.
 *
 * FLUJO:
 * 1. S→C: OpenAuditScreenPacket
 * 2. Cliente abre AuditScreen y pide lista de sesiones → SessionListRequestPacket
 * 3. Servidor responde con todas las sesiones → SessionListResponsePacket
 * 4. Cliente pide el detalle de una sesión → SessionDetailRequestPacket
 * 5. Servidor responde con timeline completo → SessionDetailResponsePacket
 */
public class AuditScreenPackets {

    // ═══════════════════════════════════════════════════════════════════════
    // PAQUETE 1: Abrir pantalla de auditoría
    // S → C
    // ═══════════════════════════════════════════════════════════════════════
    public static class OpenAuditScreenPacket {

        /**
         * Nothing is written: the registered id alone carries the meaning, so decode builds a
         * fresh empty instance and both sides agree on zero bytes.
         */
        public static void encode(OpenAuditScreenPacket msg, FriendlyByteBuf buf) {
            // Sin datos extra
        }

        public static OpenAuditScreenPacket decode(FriendlyByteBuf buf) {
            return new OpenAuditScreenPacket();
        }

        public static void handle(OpenAuditScreenPacket msg,
                                  Supplier<NetworkEvent.Context> ctx) {
            // The work is queued onto the main thread instead of running on the network thread.
            // DistExecutor touches the AuditScreen reference only when running on the client dist.
            ctx.get().enqueueWork(() ->
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                            () -> AuditScreen.open()
                    )
            );
            // This is set right after queueing, outside the lambda, so Forge sees the packet as
            // consumed even though the queued work has not run yet.
            ctx.get().setPacketHandled(true);
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // PAQUETE 2: Solicitar lista de sesiones
    // C → S
    // El cliente pide todas las sesiones guardadas
    // ═══════════════════════════════════════════════════════════════════════
    public static class SessionListRequestPacket {

        /**
         * Like the open packet, this request has no payload; it always asks for every stored
         * session.
         */
        public static void encode(SessionListRequestPacket msg, FriendlyByteBuf buf) {
            // Sin datos — pide todo
        }

        public static SessionListRequestPacket decode(FriendlyByteBuf buf) {
            return new SessionListRequestPacket();
        }

        public static void handle(SessionListRequestPacket msg,
                                  Supplier<NetworkEvent.Context> ctx) {
            // Runs on the server thread, where AuditLogger and the player list are reached.
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                // A null sender means the packet did not come from a player connection. That case,
                // and a failing m_11303_ check on the sender's m_36316_, end the work with no
                // reply at all, so the client just never receives a list.
                if (sender == null) return;

                // Verificar permisos
                if (!sender.m_20194_().m_6846_()
                        .m_11303_(sender.m_36316_())) return;

                // Cargar todas las sesiones
                List<SessionData> sessions = AuditLogger.loadAllSessions();

                // Responder
                NetworkHandler.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> sender),
                        new SessionListResponsePacket(sessions)
                );
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // PAQUETE 3: Respuesta con lista de sesiones (resumen ligero)
    // S → C
    // ═══════════════════════════════════════════════════════════════════════
    public static class SessionListResponsePacket {

        // Resumen ligero — sin el log completo
        private final List<SessionSummary> sessions;

        /**
         * Flattens each SessionData into counts only, so the full audit log never crosses the
         * network here. blocksModified is the sum of two type counts: for example, 4 BLOCK_BREAK
         * plus 6 BLOCK_PLACE entries give 10. totalActions is the size of the whole log, so it
         * also counts types not broken out in any other field.
         */
        public SessionListResponsePacket(List<SessionData> sessions) {
            this.sessions = new ArrayList<>();
            for (SessionData s : sessions) {
                this.sessions.add(new SessionSummary(
                        s.getPlayerUUID(),
                        s.getPlayerName(),
                        s.getStartTime(),
                        s.getEndTime(),
                        s.getDurationMinutes(),
                        s.getAuditLog().size(),
                        s.countByType(AuditEntry.AuditType.COMMAND),
                        s.countByType(AuditEntry.AuditType.COMMAND_BLOCKED),
                        s.countByType(AuditEntry.AuditType.BLOCK_BREAK) +
                                s.countByType(AuditEntry.AuditType.BLOCK_PLACE),
                        s.countByType(AuditEntry.AuditType.CREATIVE_ITEM)
                ));
            }
        }

        /**
         * The boolean only tells this constructor apart from the public one. List<SessionData> and
         * List<SessionSummary> erase to the same List, so two constructors taking just a list
         * could not coexist. The decoded list is stored as is, without copying.
         */
        private SessionListResponsePacket(List<SessionSummary> sessions, boolean _dummy) {
            this.sessions = sessions;
        }

        public List<SessionSummary> getSessions() { return sessions; }

        /**
         * The wire layout is an int count followed by ten fields per summary: UUID, name, two
         * longs and six ints. Decode must read them back in exactly this order, or every following
         * field shifts.
         */
        public static void encode(SessionListResponsePacket msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.sessions.size());
            for (SessionSummary s : msg.sessions) {
                buf.m_130077_(s.playerUUID);
                buf.m_130070_(s.playerName);
                buf.writeLong(s.startTime);
                buf.writeLong(s.endTime);
                buf.writeInt(s.durationMinutes);
                buf.writeInt(s.totalActions);
                buf.writeInt(s.commands);
                buf.writeInt(s.blockedCommands);
                buf.writeInt(s.blocksModified);
                buf.writeInt(s.creativeItems);
            }
        }

        public static SessionListResponsePacket decode(FriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so the reads below consume the
            // buffer in the order encode wrote it. A count of zero, or a negative one, leaves the
            // list empty.
            int count = buf.readInt();
            List<SessionSummary> sessions = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                sessions.add(new SessionSummary(
                        buf.m_130259_(), buf.m_130277_(),
                        buf.readLong(), buf.readLong(),
                        buf.readInt(), buf.readInt(),
                        buf.readInt(), buf.readInt(),
                        buf.readInt(), buf.readInt()
                ));
            }
            return new SessionListResponsePacket(sessions, false);
        }

        public static void handle(SessionListResponsePacket msg,
                                  Supplier<NetworkEvent.Context> ctx) {
            // Passes the summary list straight to AuditScreen.receiveSessionList on the client
            // thread.
            ctx.get().enqueueWork(() ->
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                            () -> AuditScreen.receiveSessionList(msg.sessions)
                    )
            );
            ctx.get().setPacketHandled(true);
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // PAQUETE 4: Solicitar detalle de una sesión
    // C → S
    // ═══════════════════════════════════════════════════════════════════════
    public static class SessionDetailRequestPacket {

        /**
         * The UUID and start time together pick out one session. The server handler compares both,
         * so a wrong start time finds nothing even for the right player.
         */
        private final UUID playerUUID;
        private final long startTime;

        public SessionDetailRequestPacket(UUID playerUUID, long startTime) {
            this.playerUUID = playerUUID;
            this.startTime  = startTime;
        }

        public static void encode(SessionDetailRequestPacket msg, FriendlyByteBuf buf) {
            buf.m_130077_(msg.playerUUID);
            buf.writeLong(msg.startTime);
        }

        public static SessionDetailRequestPacket decode(FriendlyByteBuf buf) {
            return new SessionDetailRequestPacket(buf.m_130259_(), buf.readLong());
        }

        /**
         * Uses the same sender and permission gate as the list request, then reloads every session
         * and scans it linearly.
         */
        public static void handle(SessionDetailRequestPacket msg,
                                  Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null) return;
                if (!sender.m_20194_().m_6846_()
                        .m_11303_(sender.m_36316_())) return;

                // Buscar la sesión específica
                List<SessionData> all = AuditLogger.loadAllSessions();
                // The first session whose UUID equals the request and whose start time matches
                // exactly is sent. The return then stops the scan, so later sessions with the same
                // pair are never reached. If nothing matches, no reply is sent.
                for (SessionData session : all) {
                    if (session.getPlayerUUID().equals(msg.playerUUID) &&
                            session.getStartTime() == msg.startTime) {

                        NetworkHandler.CHANNEL.send(
                                PacketDistributor.PLAYER.with(() -> sender),
                                new SessionDetailResponsePacket(session)
                        );
                        return;
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // PAQUETE 5: Detalle completo de sesión con timeline
    // S → C
    // ═══════════════════════════════════════════════════════════════════════
    public static class SessionDetailResponsePacket {

        /**
         * Unlike SessionSummary, this keeps the previous game mode name and the full timeline, but
         * not the per-type counts.
         */
        private final UUID   playerUUID;
        private final String playerName;
        private final long   startTime;
        private final long   endTime;
        private final int    durationMinutes;
        private final String previousGameMode;
        private final List<TimelineEntry> timeline;

        /**
         * Flattens each AuditEntry into strings. The enum name feeds getColor and getIcon, and the
         * display name and details are shown as text. The position becomes three comma-joined
         * values, or an empty string when it is null. For example, components 10, 64 and -3 give
         * "10,64,-3", the format that TeleportRequestPacket parses.
         */
        public SessionDetailResponsePacket(SessionData session) {
            this.playerUUID     = session.getPlayerUUID();
            this.playerName     = session.getPlayerName();
            this.startTime      = session.getStartTime();
            this.endTime        = session.getEndTime();
            this.durationMinutes= session.getDurationMinutes();
            this.previousGameMode = session.getPreviousGameModeName();
            this.timeline       = new ArrayList<>();

            for (AuditEntry entry : session.getAuditLog()) {
                timeline.add(new TimelineEntry(
                        entry.getTimestampMs(),
                        entry.getType().name(),
                        entry.getDetails(),
                        entry.getType().getDisplayName(),
                        entry.getPosition() != null
                                ? entry.getPosition().m_123341_() + "," +
                                entry.getPosition().m_123342_() + "," +
                                entry.getPosition().m_123343_()
                                : ""
                ));
            }
        }

        /**
         * Used only by decode, which has already rebuilt the timeline and just wraps the values.
         */
        private SessionDetailResponsePacket(UUID playerUUID, String playerName,
                                            long startTime, long endTime,
                                            int durationMinutes,
                                            String previousGameMode,
                                            List<TimelineEntry> timeline) {
            this.playerUUID      = playerUUID;
            this.playerName      = playerName;
            this.startTime       = startTime;
            this.endTime         = endTime;
            this.durationMinutes = durationMinutes;
            this.previousGameMode= previousGameMode;
            this.timeline        = timeline;
        }

        public UUID                getPlayerUUID()      { return playerUUID; }
        public String              getPlayerName()      { return playerName; }
        public long                getStartTime()       { return startTime; }
        public long                getEndTime()         { return endTime; }
        public int                 getDurationMinutes() { return durationMinutes; }
        public String              getPreviousGameMode(){ return previousGameMode; }
        public List<TimelineEntry> getTimeline()        { return timeline; }

        /**
         * The layout is UUID, name, two longs, an int, the game mode string and a timeline count.
         * Each entry then has one long and four strings. Position is always written, even when
         * empty, so every entry has the same shape.
         */
        public static void encode(SessionDetailResponsePacket msg, FriendlyByteBuf buf) {
            buf.m_130077_(msg.playerUUID);
            buf.m_130070_(msg.playerName);
            buf.writeLong(msg.startTime);
            buf.writeLong(msg.endTime);
            buf.writeInt(msg.durationMinutes);
            buf.m_130070_(msg.previousGameMode);
            buf.writeInt(msg.timeline.size());
            for (TimelineEntry entry : msg.timeline) {
                buf.writeLong(entry.timestampMs);
                buf.m_130070_(entry.typeName);
                buf.m_130070_(entry.details);
                buf.m_130070_(entry.displayName);
                buf.m_130070_(entry.position);
            }
        }

        public static SessionDetailResponsePacket decode(FriendlyByteBuf buf) {
            // The reads are done into locals one by one so their order mirrors encode exactly.
            UUID   uuid     = buf.m_130259_();
            String name     = buf.m_130277_();
            long   start    = buf.readLong();
            long   end      = buf.readLong();
            int    duration = buf.readInt();
            String gameMode = buf.m_130277_();
            int    count    = buf.readInt();
            List<TimelineEntry> timeline = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                timeline.add(new TimelineEntry(
                        buf.readLong(), buf.m_130277_(),
                        buf.m_130277_(), buf.m_130277_(), buf.m_130277_()
                ));
            }
            return new SessionDetailResponsePacket(
                    uuid, name, start, end, duration, gameMode, timeline);
        }

        public static void handle(SessionDetailResponsePacket msg,
                                  Supplier<NetworkEvent.Context> ctx) {
            // Hands the whole decoded packet to AuditScreen.receiveSessionDetail, which reads it
            // through the getters above.
            ctx.get().enqueueWork(() ->
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                            () -> AuditScreen.receiveSessionDetail(msg)
                    )
            );
            ctx.get().setPacketHandled(true);
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // PAQUETE 6: TP a posición desde el GUI
    // C → S
    // ═══════════════════════════════════════════════════════════════════════
    public static class TeleportRequestPacket {

        /**
         * This carries the raw comma-separated string taken from a TimelineEntry; it is parsed
         * only on the server.
         */
        private final String position; // "x,y,z"

        public TeleportRequestPacket(String position) {
            this.position = position;
        }

        public static void encode(TeleportRequestPacket msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.position);
        }

        public static TeleportRequestPacket decode(FriendlyByteBuf buf) {
            return new TeleportRequestPacket(buf.m_130277_());
        }

        public static void handle(TeleportRequestPacket msg,
                                  Supplier<NetworkEvent.Context> ctx) {
            // Uses the same null-sender and m_11303_ gate as the other server-bound requests
            // before anything is parsed.
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null) return;
                if (!sender.m_20194_().m_6846_()
                        .m_11303_(sender.m_36316_())) return;

                try {
                    // For example, "10,64,-3" splits into three parts, giving x = 10.5, y = 64.0
                    // and z = -2.5. Only the first and third values get the 0.5 offset. Fewer than
                    // three parts, including the empty string stored for entries without a
                    // position (split gives one empty part), does nothing and sends no message.
                    // Parts after the third are ignored.
                    String[] parts = msg.position.split(",");
                    if (parts.length >= 3) {
                        double x = Double.parseDouble(parts[0].trim()) + 0.5;
                        double y = Double.parseDouble(parts[1].trim());
                        double z = Double.parseDouble(parts[2].trim()) + 0.5;

                        // The sender's own m_284548_, m_146908_ and m_146909_ values are passed
                        // unchanged, so only the three coordinates change.
                        sender.m_8999_(
                                sender.m_284548_(),
                                x, y, z,
                                sender.m_146908_(),
                                sender.m_146909_()
                        );

                        // The confirmation echoes the raw request string, not the parsed numbers.
                        // The § sequences are Minecraft text formatting codes.
                        sender.m_213846_(
                                Component.m_237113_(
                                        "§6[INDL-EOP] §7TP → §f" + msg.position));
                    }
                } catch (NumberFormatException e) {
                    // Only NumberFormatException is caught: for input like "a,64,3" the failure is
                    // logged and no teleport or chat message happens.
                    EmergencyOpMod.LOGGER.warn(
                            "[INDL-EOP] Invalid TP position: {}", msg.position);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Clases de datos auxiliares
    // ═══════════════════════════════════════════════════════════════════════

    /** Resumen ligero de una sesión — para la lista principal */
    public static class SessionSummary {
        /**
         * These are public final fields read directly by encode and by the client screen, so there
         * are no getters.
         */
        public final UUID   playerUUID;
        public final String playerName;
        public final long   startTime;
        public final long   endTime;
        public final int    durationMinutes;
        public final int    totalActions;
        public final int    commands;
        public final int    blockedCommands;
        public final int    blocksModified;
        public final int    creativeItems;

        public SessionSummary(UUID playerUUID, String playerName,
                              long startTime, long endTime,
                              int durationMinutes, int totalActions,
                              int commands, int blockedCommands,
                              int blocksModified, int creativeItems) {
            this.playerUUID     = playerUUID;
            this.playerName     = playerName;
            this.startTime      = startTime;
            this.endTime        = endTime;
            this.durationMinutes= durationMinutes;
            this.totalActions   = totalActions;
            this.commands       = commands;
            this.blockedCommands= blockedCommands;
            this.blocksModified = blocksModified;
            this.creativeItems  = creativeItems;
        }
    }

    /** Una entrada del timeline */
    public static class TimelineEntry {
        /**
         * TimelineEntry is built by the detail response constructor and rebuilt in decode with the
         * same five values in the same order.
         */
        public final long   timestampMs;  // ms desde inicio de sesión
        public final String typeName;
        public final String details;
        public final String displayName;
        public final String position;

        public TimelineEntry(long timestampMs, String typeName, String details,
                             String displayName, String position) {
            this.timestampMs = timestampMs;
            this.typeName    = typeName;
            this.details     = details;
            this.displayName = displayName;
            this.position    = position;
        }

        /** Devuelve el timestamp formateado como [MM:SS] */
        public String getFormattedTimestamp() {
            // Integer division truncates to whole seconds. For example, 125000 ms gives 125 s,
            // which is 2 minutes and 5 seconds, or "[02:05]". Minutes are not wrapped into hours,
            // so 3723000 ms shows as "[62:03]".
            long totalSeconds = timestampMs / 1000;
            long minutes      = totalSeconds / 60;
            long seconds      = totalSeconds % 60;
            return String.format("[%02d:%02d]", minutes, seconds);
        }

        /** Color del punto en el timeline */
        public int getColor() {
            // Matches on the enum name stored in typeName. Each value is a packed int with a full
            // FF alpha byte. BLOCK_BREAK and BLOCK_PLACE share one colour, and any name not listed
            // falls back to opaque white.
            switch (typeName) {
                case "BLOCK_BREAK":    return 0xFFAAAAAA;
                case "BLOCK_PLACE":    return 0xFFAAAAAA;
                case "COMMAND":        return 0xFF55FFFF;
                case "COMMAND_BLOCKED":return 0xFFAA0000;
                case "ALERT":          return 0xFFFF5555;
                case "CREATIVE_ITEM":  return 0xFFFFFF55;
                case "GAMEMODE_CHANGE":return 0xFFFF55FF;
                case "SESSION_START":  return 0xFF55FF55;
                case "SESSION_END":    return 0xFFFF5555;
                case "CONTAINER_OPEN": return 0xFFFFAA00;
                case "CONTAINER_ADD":  return 0xFF55FF55;
                case "CONTAINER_REMOVE":return 0xFFFF5555;
                case "CONTAINER_CLOSE":return 0xFF666666;
                default:               return 0xFFFFFFFF;
            }
        }

        /** Emoji/icono para el timeline */
        public String getIcon() {
            // Covers the same type names as getColor. Any other name gets the "•" fallback, so a
            // type added later still shows something.
            switch (typeName) {
                case "BLOCK_BREAK":    return "⛏";
                case "BLOCK_PLACE":    return "🧱";
                case "COMMAND":        return "🔧";
                case "COMMAND_BLOCKED":return "🚫";
                case "ALERT":          return "⚠";
                case "CREATIVE_ITEM":  return "📦";
                case "GAMEMODE_CHANGE":return "🎮";
                case "SESSION_START":  return "▶";
                case "SESSION_END":    return "■";
                case "CONTAINER_OPEN": return "📂";
                case "CONTAINER_ADD":  return "📥";
                case "CONTAINER_REMOVE":return "📤";
                case "CONTAINER_CLOSE":return "📁";
                default:               return "•";
            }
        }
    }
}
