package es.ellatia.emergencyop.session;

import es.ellatia.emergencyop.EmergencyOpMod;
import es.ellatia.emergencyop.audit.AuditEntry;
import es.ellatia.emergencyop.audit.AuditLogger;
import es.ellatia.emergencyop.config.ModConfig;
import es.ellatia.emergencyop.events.ServerEventHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

/**
 * Central manager for all emergency OP sessions.
 */
public class SessionManager {

    // Thread-safe concurrent map for active sessions
    private static final Map<UUID, SessionData> activeSessions = new ConcurrentHashMap<>();
    
    // Timer tasks for session expiry
    private static final Map<UUID, ScheduledFuture<?>> sessionTimers = new ConcurrentHashMap<>();
    
    private static ScheduledExecutorService scheduler;
    private static MinecraftServer server;

    /**
     * Initializes the session manager with the server reference.
     */
    public static void initialize(MinecraftServer serverInstance) {
        server = serverInstance;
        // A single daemon thread runs every expiry timer in turn and never keeps the JVM alive at
        // shutdown. The timer only hands work to the server thread.
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "INDL-EOP-SessionTimer");
            t.setDaemon(true);
            return t;
        });
        EmergencyOpMod.LOGGER.info("[INDL-EOP] Session manager initialized");
    }

    /**
     * Starts an emergency OP session for the given player.
     * 
     * @param player The player requesting an emergency session
     * @param password The password they entered
     * @return Result message (success or error)
     */
    public static String startSession(ServerPlayer player, String password) {
        // The active-session check comes before the password check, so a player who already has a
        // session is turned away without a new login attempt.
        UUID uuid = player.m_20148_();

        // Check if player already has an active session
        if (activeSessions.containsKey(uuid)) {
            return "§c[INDL-EOP] Ya tienes una sesión de emergencia activa. Usa /emergencyop logout para terminarla.";
        }

        // Check max active sessions
        if (activeSessions.size() >= ModConfig.MAX_ACTIVE_SESSIONS.get()) {
            return "§c[INDL-EOP] Límite de sesiones activas alcanzado. Intenta más tarde.";
        }

        // Validate password
        if (!CipherManager.validatePassword(password)) {
            // Only the player's name is logged, never the password they entered.
            EmergencyOpMod.LOGGER.warn("[INDL-EOP] Failed login attempt by {}", player.m_7755_().getString());
            return "§c[INDL-EOP] Contraseña incorrecta.";
        }

        // Create session
        int durationMinutes = ModConfig.SESSION_DURATION_MINUTES.get();
        SessionData session = new SessionData(uuid, player.m_7755_().getString(), durationMinutes);
        
        // Save previous game mode
        session.setPreviousGameMode(player.f_8941_.m_9290_());

        // Save inventory before granting OP
        if (ModConfig.RESTORE_INVENTORY_ON_END.get()) {
            // The snapshot must be taken before the inventory is cleared, or the items are lost.
            InventorySnapshot.saveSnapshot(player);
            // Clear inventory
            player.m_150109_().m_6211_();
        }
        ServerEventHandler.initCreativeTracking(uuid, player);

        // Grant OP temporarily
        server.m_6846_().m_5749_(player.m_36316_());

        // Log session start
        session.recordAction(AuditEntry.AuditType.SESSION_START, 
            "Sesión iniciada - Duración: " + durationMinutes + " min");

        // Add to active sessions
        activeSessions.put(uuid, session);

        // Schedule auto-expiry
        ScheduledFuture<?> timer = scheduler.schedule(() -> {
            // Must run on server thread
            server.execute(() -> autoEndSession(uuid));
        }, durationMinutes, TimeUnit.MINUTES);
        // The session is put in activeSessions before its timer is stored. For example, with 30
        // minutes configured, autoEndSession runs on the server thread about 30 minutes after
        // login.
        sessionTimers.put(uuid, timer);

        // Notify all ops
        notifyAdmins("§6[INDL-EOP] §e" + player.m_7755_().getString() + "§6 ha iniciado una sesión de emergencia OP §7(" + durationMinutes + " min)", uuid);

        if (ModConfig.LOG_TO_CONSOLE.get()) {
            EmergencyOpMod.LOGGER.info("[INDL-EOP] Session started: {} ({} min)", 
                player.m_7755_().getString(), durationMinutes);
        }

        return "§a[INDL-EOP] Sesión iniciada, tienes " + durationMinutes + " min.\n§e[INDL-EOP] Su inventario ha sido guardado, al finalizar se le devolverá.\n§7[INDL-EOP] /eop logout para terminar antes de tiempo.";
    }

    /**
     * Ends the emergency OP session for the given player.
     * 
     * @param playerUUID The UUID of the player
     * @return Result message
     */
    public static String endSession(UUID playerUUID) {
        SessionData session = activeSessions.get(playerUUID);
        if (session == null) {
            return "§c[INDL-EOP] No tienes una sesión activa.";
        }

        performEndSession(playerUUID, session, "Sesión finalizada manualmente");
        return "§a[INDL-EOP] Sesión de emergencia finalizada. Tu inventario ha sido restaurado.";
    }

    /**
     * Called when session expires by timer.
     */
    private static void autoEndSession(UUID playerUUID) {
        // The timer's task is queued on the server thread and can arrive after a manual logout or
        // endAllSessions. The session is looked up again, so a session that has already ended is
        // skipped.
        SessionData session = activeSessions.get(playerUUID);
        if (session == null) return;
        
        performEndSession(playerUUID, session, "Sesión expirada (tiempo agotado)");
        
        // Try to notify the player
        ServerPlayer player = server.m_6846_().m_11259_(playerUUID);
        if (player != null) {
            player.m_213846_(Component.m_237113_("§c[INDL-EOP] Tu sesión de emergencia ha expirado. OP revocado, inventario restaurado."));
        }
    }

    /**
     * Performs the actual session cleanup: removes OP, restores inventory, saves log.
     */
    private static void performEndSession(UUID playerUUID, SessionData session, String reason) {
        // Log session end
        session.recordAction(AuditEntry.AuditType.SESSION_END, reason);
        // The end time is set before AuditLogger.saveSession so that the saved log includes it.
        session.setEndTime(System.currentTimeMillis());

        // Cancel timer
        ScheduledFuture<?> timer = sessionTimers.remove(playerUUID);
        if (timer != null) {
            // cancel(false) never interrupts a task that has already started. If the timer already
            // queued autoEndSession, that call finds no session and returns.
            timer.cancel(false);
        }

        // Revoke OP
        ServerPlayer player = server.m_6846_().m_11259_(playerUUID);
        // OP, game mode and inventory are only restored if the player is online. The session is
        // removed and logged either way.
        if (player != null) {
            server.m_6846_().m_5750_(player.m_36316_());
            
            // Restore game mode
            player.m_143403_(session.getPreviousGameMode());

            // Restore inventory
            if (ModConfig.RESTORE_INVENTORY_ON_END.get()) {
                InventorySnapshot.restoreSnapshot(player);
            }
        }

        // Remove from active sessions
        activeSessions.remove(playerUUID);
        ServerEventHandler.cleanupCreativeTracking(playerUUID);

        // Save session log
        AuditLogger.saveSession(session);

        // Notify admins
        notifyAdmins("§6[INDL-EOP] §e" + session.getPlayerName() + "§6 - Sesión finalizada. §7" + reason + " §8[" + session.getAuditLog().size() + " acciones registradas]");

        if (ModConfig.LOG_TO_CONSOLE.get()) {
            EmergencyOpMod.LOGGER.info("[INDL-EOP] Session ended: {} - {} ({} actions logged)", 
                session.getPlayerName(), reason, session.getAuditLog().size());
        }
    }

    /**
     * Ends all active sessions.
     */
    public static void endAllSessions() {
        // The keys are copied first because performEndSession removes each entry while the loop
        // runs. The null check skips an entry that was removed in the meantime.
        for (UUID uuid : new ArrayList<>(activeSessions.keySet())) {
            SessionData session = activeSessions.get(uuid);
            if (session != null) {
                performEndSession(uuid, session, "Servidor detenido");
            }
        }
    }

    /**
     * Shuts down the session timer scheduler.
     */
    public static void shutdown() {
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    // === Query methods ===

    public static boolean hasActiveSession(UUID playerUUID) {
        return activeSessions.containsKey(playerUUID);
    }

    public static SessionData getActiveSession(UUID playerUUID) {
        return activeSessions.get(playerUUID);
    }

    public static Collection<SessionData> getActiveSessions() {
        // This returns the live map view, not a copy, so callers see sessions start and end while
        // they hold it.
        return activeSessions.values();
    }

    public static int getActiveSessionCount() {
        return activeSessions.size();
    }

    public static MinecraftServer getServer() {
        return server;
    }

    /**
     * Sends a message to all currently online ops.
     */
    private static void notifyAdmins(String message) {
        notifyAdmins(message, null);
    }

    /**
     * Sends a message to all currently online ops, optionally excluding the source player.
     */
    private static void notifyAdmins(String message, UUID excludeUUID) {
        // Before initialize, there is no server to send messages through, so nothing is sent.
        if (server == null) return;
        
        PlayerList playerList = server.m_6846_();
        // Send to all online players that are ops
        for (ServerPlayer op : playerList.m_11314_()) {
            if (playerList.m_11303_(op.m_36316_())) {
                // The player who started the session is left out of this announcement because they
                // get the result message returned by startSession.
                if (excludeUUID == null || !op.m_20148_().equals(excludeUUID)) {
                    op.m_213846_(Component.m_237113_(message));
                }
            }
        }
    }
}
