/*
 * Stores finished sessions as pretty-printed UTF-8 JSON files, one per session, under
 * config/indl-emergencyop/sessions, and reads them back. saveSession builds the JSON through
 * sessionToJson: session fields, a summary counted from the audit log, and each AuditEntry's own
 * toJson. loadAllSessions reads files newest first through sessionFromJson and keeps at most 50
 * that parse. Every I/O or parse failure is logged and swallowed, so callers never see an
 * exception. A failed save writes nothing, a failed load returns what was read so far, and the
 * count returns 0. The class keeps no mutable state; everything lives on disk.
 */
package es.ellatia.emergencyop.audit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import es.ellatia.emergencyop.EmergencyOpMod;
import es.ellatia.emergencyop.config.ModConfig;
import es.ellatia.emergencyop.session.SessionData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Guarda y carga las sesiones de auditoría en disco como JSON.
 */
public class AuditLogger {

    /**
     * Gson instances are thread-safe, so one shared instance serves every save.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A relative path, resolved against the server process's working directory.
     */
    private static final Path SESSIONS_DIR = Paths.get("config", "indl-emergencyop", "sessions");

    /** Guarda una sesion en disco como JSON. */
    public static void saveSession(SessionData session) {
        // With file logging disabled, nothing is written and the directory is not even created.
        if (!ModConfig.LOG_TO_FILE.get()) return;

        try {
            Files.createDirectories(SESSIONS_DIR);

            // Nombre de archivo: playername_fecha.json
            String dateStr = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date(session.getStartTime()));
            // The player name goes into the file name unchanged. Files.newOutputStream with no
            // options creates or truncates, so a save that produces an existing name replaces that
            // file.
            String fileName = session.getPlayerName() + "_" + dateStr + ".json";
            Path filePath = SESSIONS_DIR.resolve(fileName);

            JsonObject json = sessionToJson(session);

            try (Writer writer = new BufferedWriter(new OutputStreamWriter(
                    Files.newOutputStream(filePath), StandardCharsets.UTF_8))) {
                GSON.toJson(json, writer);
            }

            EmergencyOpMod.LOGGER.info("[INDL-EOP] Session saved: {}", fileName);

        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace, and the session is not
            // retried.
            EmergencyOpMod.LOGGER.error("[INDL-EOP] Error saving session: {}", e.getMessage());
        }
    }

    /** Carga todas las sesiones del disco. */
    public static List<SessionData> loadAllSessions() {
        List<SessionData> sessions = new ArrayList<>();

        try {
            // A missing directory simply yields an empty list.
            if (!Files.exists(SESSIONS_DIR)) return sessions;

            File[] files = SESSIONS_DIR.toFile().listFiles(
                (dir, name) -> name.endsWith(".json")
            );

            // listFiles returns null when the path is not a directory or an I/O error occurs.
            if (files == null) return sessions;

            // Ordenar por fecha reciente primero
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));

            int count = 0;
            for (File file : files) {
                // count rises only for sessions that parsed, so unreadable files do not use up the
                // 50 slots. Files after the 50th good one are never opened.
                if (count >= 50) break; // Max 50 sessions en memoria

                try (Reader reader = new BufferedReader(new InputStreamReader(
                        Files.newInputStream(file.toPath()), StandardCharsets.UTF_8))) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    SessionData session = sessionFromJson(json);
                    if (session != null) {
                        sessions.add(session);
                        count++;
                    }
                } catch (Exception e) {
                    // The catch is per file, so one corrupt file is skipped and the loop goes on
                    // with the rest.
                    EmergencyOpMod.LOGGER.warn("[INDL-EOP] Error loading session file {}: {}", file.getName(), e.getMessage());
                }
            }

        } catch (Exception e) {
            EmergencyOpMod.LOGGER.error("[INDL-EOP] Error loading sessions: {}", e.getMessage());
        }

        return sessions;
    }

    /** Convierte sesion a JSON. */
    private static JsonObject sessionToJson(SessionData session) {
        JsonObject json = new JsonObject();
        json.addProperty("playerName", session.getPlayerName());
        json.addProperty("playerUUID", session.getPlayerUUID().toString());
        json.addProperty("startTime", session.getStartTime());
        json.addProperty("endTime", session.getEndTime());
        json.addProperty("durationMinutes", session.getDurationMinutes());
        json.addProperty("previousGameMode", session.getPreviousGameModeName());

        // Resumen
        JsonObject summary = new JsonObject();
        // The summary is counted at save time from the audit log and is not read back by
        // sessionFromJson. For example, 1 BLOCK_BREAK and 2 BLOCK_PLACE entries give
        // blocksModified 3.
        summary.addProperty("totalActions", session.getAuditLog().size());
        summary.addProperty("commandsUsed", session.countByType(AuditEntry.AuditType.COMMAND));
        summary.addProperty("commandsBlocked", session.countByType(AuditEntry.AuditType.COMMAND_BLOCKED));
        summary.addProperty("blocksModified", session.countByType(AuditEntry.AuditType.BLOCK_BREAK) +
                                              session.countByType(AuditEntry.AuditType.BLOCK_PLACE));
        summary.addProperty("creativeItems", session.countByType(AuditEntry.AuditType.CREATIVE_ITEM));
        summary.addProperty("containersOpened", session.countByType(AuditEntry.AuditType.CONTAINER_OPEN));
        json.add("summary", summary);

        // Entries de auditoria
        JsonArray entries = new JsonArray();
        for (AuditEntry entry : session.getAuditLog()) {
            entries.add(entry.toJson());
        }
        json.add("auditLog", entries);

        return json;
    }

    /** Crea sesion desde JSON. */
    private static SessionData sessionFromJson(JsonObject json) {
        try {
            String playerName = json.get("playerName").getAsString();
            UUID playerUUID = UUID.fromString(json.get("playerUUID").getAsString());
            long startTime = json.get("startTime").getAsLong();
            // endTime is the only optional field and defaults to 0. A missing playerName,
            // playerUUID, startTime or durationMinutes throws and is caught below.
            long endTime = json.has("endTime") ? json.get("endTime").getAsLong() : 0;
            int durationMinutes = json.get("durationMinutes").getAsInt();

            // Start and end times are set right after construction, so the restored session
            // carries the saved times.
            SessionData session = new SessionData(playerUUID, playerName, durationMinutes);
            session.setStartTime(startTime);
            session.setEndTime(endTime);

            // Restaurar entries
            if (json.has("auditLog")) {
                JsonArray entries = json.getAsJsonArray("auditLog");
                for (int i = 0; i < entries.size(); i++) {
                    // Entries are re-added in file order, keeping their original order. A single
                    // malformed entry throws and discards the entire session.
                    session.addEntry(AuditEntry.fromJson(entries.get(i).getAsJsonObject()));
                }
            }

            return session;

        } catch (Exception e) {
            EmergencyOpMod.LOGGER.warn("[INDL-EOP] Error parsing session JSON: {}", e.getMessage());
            // null tells loadAllSessions to skip this file without counting it toward the 50
            // limit.
            return null;
        }
    }

    /** Obtiene el directorio de sesiones. */
    public static Path getSessionsDir() {
        return SESSIONS_DIR;
    }

    /** Cuenta sesiones guardadas. */
    public static int getSessionCount() {
        try {
            if (!Files.exists(SESSIONS_DIR)) return 0;
            // Counts every .json file, including ones that would fail to parse, and has no 50 cap.
            // So it can exceed the number of sessions loadAllSessions returns.
            File[] files = SESSIONS_DIR.toFile().listFiles((dir, name) -> name.endsWith(".json"));
            return files != null ? files.length : 0;
        } catch (Exception e) {
            // Any error, such as a denied directory read, is reported as zero sessions.
            return 0;
        }
    }
}
