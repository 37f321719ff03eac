/*
 * Holds one session's player identity, configured length in minutes, start and end timestamps, the
 * game mode to return to, and an ordered list of audit entries. All timing is measured from
 * startTime with System.currentTimeMillis(). Audit entries store milliseconds since the start, and
 * remaining time is the configured length minus the elapsed time, floored at zero. getServerPlayer
 * looks the player up again by UUID on the current server each time it is called.
 */
package es.ellatia.emergencyop.session;

import es.ellatia.emergencyop.audit.AuditEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Datos de una sesión de Emergency OP.
 * Contiene toda la información de la sesión incluyendo el log de auditoría.
 */
public class SessionData {

    private final UUID playerUUID;
    private final String playerName;
    private final int durationMinutes;
    /**
     * Set at construction. setStartTime moves it, which shifts remaining time and the elapsed
     * values of entries recorded afterwards, but not entries already stored.
     */
    private long startTime;
    /**
     * Stays 0 until setEndTime is called; nothing in this class reads it.
     */
    private long endTime;
    /**
     * Defaults to SURVIVAL. setPreviousGameMode also accepts null, which getPreviousGameModeName
     * turns into the string survival.
     */
    private GameType previousGameMode;
    private final List<AuditEntry> auditLog;

    public SessionData(UUID playerUUID, String playerName, int durationMinutes) {
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        this.durationMinutes = durationMinutes;
        this.startTime = System.currentTimeMillis();
        this.endTime = 0;
        this.previousGameMode = GameType.SURVIVAL;
        this.auditLog = new ArrayList<>();
    }

    // ----------------------------------------------------------------
    // Getters / Setters
    // ----------------------------------------------------------------

    public UUID getPlayerUUID() { return playerUUID; }
    public String getPlayerName() { return playerName; }
    public int getDurationMinutes() { return durationMinutes; }

    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }

    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }

    public GameType getPreviousGameMode() { return previousGameMode; }
    public void setPreviousGameMode(GameType mode) { this.previousGameMode = mode; }

    /** Returns the previous game mode name as string (e.g. "creative", "survival") */
    public String getPreviousGameModeName() {
        return previousGameMode != null ? previousGameMode.m_46405_() : "survival";
    }

    /**
     * Returns the live list, not a copy, so callers that add to it or clear it change this
     * session's log and its countByType results.
     */
    public List<AuditEntry> getAuditLog() { return auditLog; }

    // ----------------------------------------------------------------
    // Audit helpers
    // ----------------------------------------------------------------

    public void addEntry(AuditEntry entry) {
        auditLog.add(entry);
    }

    public void recordAction(AuditEntry.AuditType type, String details) {
        // Entries carry elapsed time, not wall-clock time: with startTime 1000000 and now 1065000,
        // the entry stores 65000 ms.
        long elapsed = System.currentTimeMillis() - this.startTime;
        auditLog.add(new AuditEntry(elapsed, type, details));
    }

    public void recordAction(AuditEntry.AuditType type, String details, BlockPos pos) {
        long elapsed = System.currentTimeMillis() - this.startTime;
        auditLog.add(new AuditEntry(elapsed, type, details, pos));
    }

    public int countByType(AuditEntry.AuditType type) {
        return (int) auditLog.stream().filter(e -> e.getType() == type).count();
    }

    // ----------------------------------------------------------------
    // Time helpers
    // ----------------------------------------------------------------

    public long getRemainingMs() {
        long elapsed = System.currentTimeMillis() - this.startTime;
        // durationMinutes * 60 is computed as an int and only widened to long by the 1000L factor;
        // for 30 minutes that gives 1800 * 1000 = 1800000 ms.
        long totalMs = durationMinutes * 60 * 1000L;
        // With 30 minutes configured and 600000 ms elapsed, this returns 1200000. Once elapsed
        // time reaches the total it returns 0, and a duration of 0 gives 0 from the start.
        return Math.max(0, totalMs - elapsed);
    }

    public boolean isExpired() {
        // True once getRemainingMs has clamped to 0, which happens when elapsed time is at least
        // the configured duration.
        return getRemainingMs() <= 0;
    }

    public long getElapsedMs() {
        return System.currentTimeMillis() - startTime;
    }

    // ----------------------------------------------------------------
    // Server helper
    // ----------------------------------------------------------------

    /**
     * Obtiene el ServerPlayer actual desde la UUID usando ServerLifecycleHooks.
     * Devuelve null si no hay servidor o el jugador no está conectado.
     */
    public ServerPlayer getServerPlayer() {
        // The player is looked up on every call rather than stored, so the result always comes
        // from the current server for this UUID. With no running server, null is returned before
        // any lookup.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        return server.m_6846_().m_11259_(this.playerUUID);
    }
}
