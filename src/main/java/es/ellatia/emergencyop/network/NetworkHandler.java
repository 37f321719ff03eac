package es.ellatia.emergencyop.network;

import es.ellatia.emergencyop.EmergencyOpMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Registro central de todos los canales de red del mod.
 *
 * Los paquetes se registran usando un SimpleChannel con un protocolo
 * versionado. Cliente y servidor deben tener la misma versión de
 * protocolo para comunicarse.
 *
 * Siguiente ID libre: 6
 * Paquetes registrados:
 *   1. OpenAuditScreenPacket
 *   2. SessionListRequestPacket
 *   3. SessionListResponsePacket
 *   4. SessionDetailRequestPacket
 *   5. SessionDetailResponsePacket
 *   6. TeleportRequestPacket
 */
public class NetworkHandler {

    // Versión del protocolo — incrementar si cambia algún paquete
    private static final String PROTOCOL_VERSION = "1";

    // Contador para los IDs numéricos de paquetes (deben ser únicos)
    private static int packetId = 0;

    // Canal principal de red del mod
    // Tanto cliente como servidor usan la misma instancia
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(EmergencyOpMod.MODID, "main"),
            () -> PROTOCOL_VERSION,       // Versión enviada en el handshake
            PROTOCOL_VERSION::equals,     // Validación: cliente versión == servidor versión
            PROTOCOL_VERSION::equals      // Validación inversa
    );

    /**
     * IDs start at 0, so the six packets get 0 to 5 in the order of the registerMessage calls, not
     * the 1 to 6 of the header list. Reordering or inserting a call shifts every later ID, so both
     * sides must run the same register() and PROTOCOL_VERSION must change.
     */
    private static int nextId() {
        return packetId++;
    }

    /**
     * Registra todos los paquetes del mod.
     */
    public static void register() {
        // ── Pantalla de auditoría GUI ──────────────────────────────────
        CHANNEL.registerMessage(nextId(),
                AuditScreenPackets.OpenAuditScreenPacket.class,
                AuditScreenPackets.OpenAuditScreenPacket::encode,
                AuditScreenPackets.OpenAuditScreenPacket::decode,
                AuditScreenPackets.OpenAuditScreenPacket::handle);

        // Request packets run on the server and response packets on the client. One channel
        // carries both directions.
        CHANNEL.registerMessage(nextId(),
                AuditScreenPackets.SessionListRequestPacket.class,
                AuditScreenPackets.SessionListRequestPacket::encode,
                AuditScreenPackets.SessionListRequestPacket::decode,
                AuditScreenPackets.SessionListRequestPacket::handle);

        CHANNEL.registerMessage(nextId(),
                AuditScreenPackets.SessionListResponsePacket.class,
                AuditScreenPackets.SessionListResponsePacket::encode,
                AuditScreenPackets.SessionListResponsePacket::decode,
                AuditScreenPackets.SessionListResponsePacket::handle);

        CHANNEL.registerMessage(nextId(),
                AuditScreenPackets.SessionDetailRequestPacket.class,
                AuditScreenPackets.SessionDetailRequestPacket::encode,
                AuditScreenPackets.SessionDetailRequestPacket::decode,
                AuditScreenPackets.SessionDetailRequestPacket::handle);

        CHANNEL.registerMessage(nextId(),
                AuditScreenPackets.SessionDetailResponsePacket.class,
                AuditScreenPackets.SessionDetailResponsePacket::encode,
                AuditScreenPackets.SessionDetailResponsePacket::decode,
                AuditScreenPackets.SessionDetailResponsePacket::handle);

        CHANNEL.registerMessage(nextId(),
                AuditScreenPackets.TeleportRequestPacket.class,
                AuditScreenPackets.TeleportRequestPacket::encode,
                AuditScreenPackets.TeleportRequestPacket::decode,
                AuditScreenPackets.TeleportRequestPacket::handle);

        // After register(), packetId equals the number of packets registered, which is 6 here and
        // also the next free ID.
        EmergencyOpMod.LOGGER.info(
                "[INDL-EOP] Network packets registered ({})", packetId);
    }
}
