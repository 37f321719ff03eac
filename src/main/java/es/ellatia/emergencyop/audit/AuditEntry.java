/*
 * An immutable record of one audited action: a millisecond time value, an AuditType, free-text
 * details and an optional block position. The type alone picks the chat icon and the § colour
 * code. toJson and fromJson round-trip an entry, writing x/y/z only when a position is set and
 * rebuilding it only when "x" is present.
 */
package es.ellatia.emergencyop.audit;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;

/**
 * Cada registro de acción en la auditoría.
 */
public class AuditEntry {

    /**
     * getFormattedTimestamp prints this as minutes and seconds, so it is meant to be an offset
     * from the session start. An epoch value would show as a huge minute count.
     */
    private final long timestampMs;
    private final AuditType type;
    private final String details;
    /**
     * May be null. In that case toJson writes no coordinates and fromJson returns null here again.
     */
    private final BlockPos position;

    /**
     * Entries are saved by constant name and read back with valueOf. Renaming or removing a
     * constant makes older saved entries throw IllegalArgumentException when they load.
     */
    public enum AuditType {
        SESSION_START("Inicio de sesión"),
        SESSION_END("Fin de sesión"),
        COMMAND("Comando ejecutado"),
        COMMAND_BLOCKED("Comando bloqueado"),
        CREATIVE_ITEM("Item de creativo"),
        BLOCK_BREAK("Bloque roto"),
        BLOCK_PLACE("Bloque colocado"),
        CONTAINER_OPEN("Contenedor abierto"),
        CONTAINER_ADD("Metido en contenedor"),
        CONTAINER_REMOVE("Sacado de contenedor"),
        CONTAINER_CLOSE("Contenedor cerrado"),
        GAMEMODE_CHANGE("Cambio de gamemode"),
        ALERT("Alerta");

        private final String displayName;

        AuditType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public AuditEntry(long timestampMs, AuditType type, String details, BlockPos position) {
        this.timestampMs = timestampMs;
        this.type = type;
        this.details = details;
        this.position = position;
    }

    public AuditEntry(long timestampMs, AuditType type, String details) {
        this(timestampMs, type, details, null);
    }

    public long getTimestampMs() { return timestampMs; }
    public AuditType getType() { return type; }
    public String getDetails() { return details; }
    public BlockPos getPosition() { return position; }

    /** Formato timestamp relativo al inicio de sesion. */
    public String getFormattedTimestamp() {
        // Worked example: 125000 ms gives 125 s, so 2 minutes and 5 seconds, which prints
        // "[02:05]". Minutes are never wrapped into hours, so 3600000 ms prints "[60:00]". %02d
        // only pads, so three-digit minutes still print in full.
        long totalSeconds = timestampMs / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format("[%02d:%02d]", minutes, seconds);
    }

    /** Icono por tipo. */
    public String getIcon() {
        // The switch expression has no default and must cover every constant. Adding an AuditType
        // without a case here and in getColorCode fails to compile.
        return switch (type) {
            case SESSION_START -> "▶";
            case SESSION_END -> "■";
            case COMMAND -> "🔧";
            case COMMAND_BLOCKED -> "🚫";
            case CREATIVE_ITEM -> "📦";
            case BLOCK_BREAK -> "⛏";
            case BLOCK_PLACE -> "🧱";
            case CONTAINER_OPEN -> "📂";
            case CONTAINER_ADD -> "📥";
            case CONTAINER_REMOVE -> "📤";
            case CONTAINER_CLOSE -> "📁";
            case GAMEMODE_CHANGE -> "🎮";
            case ALERT -> "⚠";
        };
    }

    /** Color de display por tipo. */
    public String getColorCode() {
        // These are Minecraft § formatting codes. Several types share a colour: BLOCK_BREAK and
        // BLOCK_PLACE both use §7, and SESSION_END, CONTAINER_REMOVE and ALERT all use §c. So the
        // icon, not the colour, tells these types apart.
        return switch (type) {
            case SESSION_START -> "§a";
            case SESSION_END -> "§c";
            case COMMAND -> "§b";
            case COMMAND_BLOCKED -> "§4";
            case CREATIVE_ITEM -> "§e";
            case BLOCK_BREAK -> "§7";
            case BLOCK_PLACE -> "§7";
            case CONTAINER_OPEN -> "§6";
            case CONTAINER_ADD -> "§a";
            case CONTAINER_REMOVE -> "§c";
            case CONTAINER_CLOSE -> "§8";
            case GAMEMODE_CHANGE -> "§d";
            case ALERT -> "§c";
        };
    }

    /** Convierte a JSON. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("timestamp", timestampMs);
        json.addProperty("type", type.name());
        json.addProperty("details", details);
        if (position != null) {
            json.addProperty("x", position.m_123341_());
            json.addProperty("y", position.m_123342_());
            json.addProperty("z", position.m_123343_());
        }
        return json;
    }

    /** Crea desde JSON. */
    public static AuditEntry fromJson(JsonObject json) {
        // A missing key makes get return null and throws here. AuditLogger.sessionFromJson catches
        // any such exception and drops the whole session.
        long ts = json.get("timestamp").getAsLong();
        AuditType type = AuditType.valueOf(json.get("type").getAsString());
        String details = json.get("details").getAsString();

        BlockPos pos = null;
        // Only "x" is checked. y and z are assumed to be present with it, because toJson always
        // writes all three together.
        if (json.has("x")) {
            pos = new BlockPos(
                json.get("x").getAsInt(),
                json.get("y").getAsInt(),
                json.get("z").getAsInt()
            );
        }

        return new AuditEntry(ts, type, details, pos);
    }
}
