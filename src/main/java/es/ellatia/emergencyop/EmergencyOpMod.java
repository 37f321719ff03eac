/*
 * Wires the mod into Forge and ties server lifecycle events to the session system. The constructor
 * registers the common config, adds a mod-bus listener that registers networking during common
 * setup, and registers this instance on the Forge event bus so the @SubscribeEvent methods below
 * receive events. On server start it initializes CipherManager, then SessionManager with the
 * running server, then registers commands. On stop it ends all sessions before shutting
 * SessionManager down, and on logout it ends the leaving player's session. SessionManager is the
 * shared state that all three server-side handlers read or change.
 */
package es.ellatia.emergencyop;

import es.ellatia.emergencyop.network.NetworkHandler;
import es.ellatia.emergencyop.server.CommandsHandler;
import es.ellatia.emergencyop.session.CipherManager;
import es.ellatia.emergencyop.session.SessionManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * INDL EMERGENCY OP v1.0
 * Sistema de autorización cifrada para sesiones de emergencia de operario,
 * con auditoría de las acciones realizadas durante la sesión.
 */
@Mod(EmergencyOpMod.MODID)
public class EmergencyOpMod {

    public static final String MODID = "indl_emergency_op";
    public static final String VERSION = "1.0.0";
    public static final Logger LOGGER = LogManager.getLogger();

    /**
     * Runs once while the mod loads, before any server exists. AuditLogger reads
     * ModConfig.LOG_TO_FILE, so the config spec registered here must be in place before any
     * session is saved.
     */
    public EmergencyOpMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Registrar config
        ModLoadingContext.get()
            .registerConfig(ModConfig.Type.COMMON,
                            es.ellatia.emergencyop.config.ModConfig.SPEC, "indl-emergencyop-common.toml");

        // Event listeners
        modEventBus.addListener(this::commonSetup);

        // Forge event bus
        MinecraftForge.EVENT_BUS.register(this);

        LOGGER.info("[INDL-EOP] EMERGENCY OP v{} initialized!", VERSION);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        NetworkHandler.register();
        LOGGER.info("[INDL-EOP] Network subsystem initialized");
    }

    /**
     * Commands are registered last, after both managers have been initialized for this server.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Inicializar el gestor de cifras con el día actual
        CipherManager.initialize();
        // Inicializar el gestor de sesiones
        SessionManager.initialize(event.getServer());
        // Registrar comandos
        CommandsHandler.register(event.getServer().m_129892_().m_82094_());

        LOGGER.info("[INDL-EOP] Server ready - Today's cipher is active");
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Cerrar sesiones activas y guardar
        SessionManager.endAllSessions();
        // endAllSessions runs first, so active sessions are closed while the manager is still
        // running and only then is it shut down.
        SessionManager.shutdown();
        LOGGER.info("[INDL-EOP] All sessions ended, data saved");
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only ServerPlayer instances are checked; any other entity in the event is ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (SessionManager.hasActiveSession(player.m_20148_())) {
                LOGGER.warn("[INDL-EOP] Player {} disconnected during emergency session - ending session",
                    player.m_7755_().getString());
                // Uses the same key checked by hasActiveSession, so a player who leaves never
                // keeps a session open while offline.
                SessionManager.endSession(player.m_20148_());
            }
        }
    }
}
