/*
 * Watches server events for players who hold an active emergency session in SessionManager and
 * writes their actions into that player's SessionData as audit entries. Commands are checked at
 * HIGHEST priority: the exact logout forms pass, and anything whose normalized form matches a
 * configured blacklist entry is cancelled. Block breaks, placements, gamemode changes and
 * container opens and closes are recorded. On open, a per-player slot snapshot, slot-index list
 * and estimated position are stored; on close they are consumed to log net additions and removals.
 * A tick loop compares inventory item counts every 20 ticks to log items gained in creative. All
 * tracking maps are keyed by player UUID, seeded by initCreativeTracking and cleared by
 * cleanupCreativeTracking.
 */
package es.ellatia.emergencyop.events;

import es.ellatia.emergencyop.EmergencyOpMod;
import es.ellatia.emergencyop.audit.AuditEntry;
import es.ellatia.emergencyop.config.ModConfig;
import es.ellatia.emergencyop.session.SessionData;
import es.ellatia.emergencyop.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side event handler. Intercepts commands, block changes,
 * container access, and item obtaining during emergency OP sessions.
 */
@Mod.EventBusSubscriber(modid = EmergencyOpMod.MODID)
public class ServerEventHandler {

    /** Commands whitelisted for emergency OP (cannot be blocked) */
    private static final Set<String> COMMAND_WHITELIST = Set.of(
            "/emergencyop logout",
            "/eop logout"
    );

    // Track container slots before opening so we can compare on close
    private static final Map<UUID, Map<Integer, ItemStack>> containerSnapshots = new HashMap<>();
    // Matching slot indices for snapshot comparison
    private static final Map<UUID, List<Integer>> containerSlotIds = new HashMap<>();
    // Estimated container position per player, recorded on open
    private static final Map<UUID, BlockPos> containerPositions = new HashMap<>();

    // Periodic inventory snapshot for Creative item tracking
    private static final Map<UUID, Map<String, Integer>> inventorySnapshots = new HashMap<>();
    /**
     * One counter shared by all sessions, so the inventory check runs for every tracked player on
     * the same tick.
     */
    private static int tickCounter = 0;

    /**
     * Intercept and block dangerous commands during emergency OP.
     * Runs at HIGHEST priority so it sees commands before other handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCommand(CommandEvent event) {
        // Sources whose entity is not a ServerPlayer are not checked or recorded at all.
        if (!(event.getParseResults().getContext().getSource().m_81373_() instanceof ServerPlayer player)) return;
        if (!SessionManager.hasActiveSession(player.m_20148_())) return;

        SessionData session = SessionManager.getActiveSession(player.m_20148_());
        // The slash is prepended so the text lines up with the whitelist and blacklist entries,
        // which are written with one.
        String fullCommand = "/" + event.getParseResults().getReader().getString();
        String cmdLower = fullCommand.toLowerCase(Locale.ROOT);

        // Whitelisted commands pass through
        for (String allowed : COMMAND_WHITELIST) {
            // Exact equality only. "/eop logout now" is not whitelisted; it goes on to the
            // blacklist, where "/eop" blocks it.
            if (cmdLower.equals(allowed.toLowerCase(Locale.ROOT))) {
                session.recordAction(AuditEntry.AuditType.COMMAND, fullCommand);
                return;
            }
        }

        // Check blacklist
        List<? extends String> blacklist = ModConfig.COMMAND_BLACKLIST.get();
        // Blacklist entries are tested against every resolved form, so a blocked command cannot
        // slip through via a namespace prefix or nested /execute ... run.
        List<String> forms = commandForms(cmdLower);
        for (String blocked : blacklist) {
            String blockedLower = blocked.toLowerCase(Locale.ROOT).trim();
            boolean matches = false;
            for (String form : forms) {
                if (form.equals(blockedLower) || form.startsWith(blockedLower + " ")) {
                    matches = true;
                    break;
                }
            }
            if (matches) {
                // Cancelling at HIGHEST priority stops the command from executing. The player is
                // told which blacklist entry matched, and the attempt is still stored in the
                // session log.
                event.setCanceled(true);
                player.m_213846_(Component.m_237113_(
                        "§c[INDL-EOP] Comando bloqueado: §7" + blocked + " §c— no permitido durante Emergency OP"
                ));
                session.recordAction(AuditEntry.AuditType.COMMAND_BLOCKED, "BLOQUEADO: " + fullCommand);
                if (ModConfig.LOG_TO_CONSOLE.get()) {
                    EmergencyOpMod.LOGGER.warn("[INDL-EOP] Blocked command from {}: {}",
                            player.m_7755_().getString(), fullCommand);
                }
                return;
            }
        }

        // Command is allowed — record it
        session.recordAction(AuditEntry.AuditType.COMMAND, fullCommand);
        if (ModConfig.LOG_TO_CONSOLE.get()) {
            EmergencyOpMod.LOGGER.info("[INDL-EOP] [{}] Command: {}",
                    player.m_7755_().getString(), fullCommand);
        }
    }

    /**
     * Log block breaks during emergency sessions.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // The config switch is checked first, so when logging is off no session lookup happens.
        if (!ModConfig.LOG_BLOCK_CHANGES.get()) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!SessionManager.hasActiveSession(player.m_20148_())) return;

        SessionData session = SessionManager.getActiveSession(player.m_20148_());
        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        String blockName = state.m_60734_().m_49954_().getString();

        // The position is passed as a separate argument besides the text, so the entry carries
        // coordinates as well as a readable description.
        session.recordAction(AuditEntry.AuditType.BLOCK_BREAK,
                blockName + " en " + formatPos(pos), pos);
    }

    /**
     * Log block placements during emergency sessions.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Same guard order as for breaks; the block name comes from the placed state, not the
        // replaced one.
        if (!ModConfig.LOG_BLOCK_CHANGES.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!SessionManager.hasActiveSession(player.m_20148_())) return;

        SessionData session = SessionManager.getActiveSession(player.m_20148_());
        BlockPos pos = event.getPos();
        BlockState state = event.getPlacedBlock();
        String blockName = state.m_60734_().m_49954_().getString();

        session.recordAction(AuditEntry.AuditType.BLOCK_PLACE,
                blockName + " en " + formatPos(pos), pos);
    }

    /**
     * Snapshot container contents when player opens a container.
     */
    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        // Container tracking happens only when LOG_CONTAINER_ACCESS is on. If the switch is off,
        // no snapshot is stored and the close handler returns early as well.
        if (!ModConfig.LOG_CONTAINER_ACCESS.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!SessionManager.hasActiveSession(player.m_20148_())) return;

        // Snapshot ALL container slots (skip player inventory slots)
        AbstractContainerMenu container = event.getContainer();
        Map<Integer, ItemStack> snapshot = new HashMap<>();
        // Slots whose container is the player's own inventory object are skipped by identity (==).
        // Only non-empty stacks are stored, keyed by their index in the menu's slot list.
        for (int i = 0; i < container.f_38839_.size(); i++) {
            Slot slot = container.f_38839_.get(i);
            // Skip the player's own inventory slots
            if (slot.f_40218_ == player.m_150109_()) continue;
            var stack = slot.m_7993_();
            if (!stack.m_41619_()) {
                snapshot.put(i, stack.m_41777_());
            }
        }
        containerSnapshots.put(player.m_20148_(), snapshot);

        // Store which slot indices are container slots for comparison at close
        List<Integer> containerSlotIndices = new ArrayList<>();
        // This second pass records every container slot index, including empty ones. This lets the
        // close handler see items put into slots that were empty when the menu opened.
        for (int i = 0; i < container.f_38839_.size(); i++) {
            Slot slot = container.f_38839_.get(i);
            if (slot.f_40218_ == player.m_150109_()) continue;
            containerSlotIndices.add(i);
        }
        containerSlotIds.put(player.m_20148_(), containerSlotIndices);

        // Approximate the container position as 3 blocks along the look direction from the eyes
        BlockPos lookPos = new BlockPos(
                (int) Math.floor(player.m_20185_() + player.m_20154_().f_82479_ * 3),
                (int) Math.floor(player.m_20186_() + player.m_20192_() + player.m_20154_().f_82480_ * 3),
                (int) Math.floor(player.m_20189_() + player.m_20154_().f_82481_ * 3)
        );
        // Cache position for use in onContainerClose
        containerPositions.put(player.m_20148_(), lookPos);

        // The class simple name is stripped of every "Menu" and "Container" occurrence, so
        // "ChestMenu" becomes "Chest". A name reduced to nothing falls back to "Contenedor".
        String containerType = container.getClass().getSimpleName()
                .replace("Menu", "").replace("Container", "");
        if (containerType.isEmpty()) containerType = "Contenedor";

        SessionData session = SessionManager.getActiveSession(player.m_20148_());
        session.recordAction(AuditEntry.AuditType.CONTAINER_OPEN,
                containerType + " abierto en " + formatPos(lookPos), lookPos);

        if (ModConfig.LOG_TO_CONSOLE.get()) {
            EmergencyOpMod.LOGGER.info("[INDL-EOP] [{}] Opened container: {} at {}",
                    player.m_7755_().getString(), containerType, formatPos(lookPos));
        }
    }

    /**
     * Compare container contents before/after to detect what was added and removed.
     * Only compares slots that belonged to the original container, ignoring the
     * player's inventory slots.
     */
    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        if (!ModConfig.LOG_CONTAINER_ACCESS.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!SessionManager.hasActiveSession(player.m_20148_())) return;

        UUID uuid = player.m_20148_();
        // Update snapshot so items taken from containers aren't detected as "new"
        inventorySnapshots.put(uuid, buildInventoryMap(player));
        // Removing rather than reading means each open snapshot is consumed by exactly one close.
        Map<Integer, ItemStack> oldSnapshot = containerSnapshots.remove(uuid);
        List<Integer> slotIndices = containerSlotIds.remove(uuid);
        BlockPos containerPos = containerPositions.remove(uuid);

        // A close with no matching open snapshot, for example when the menu was opened before the
        // session began, logs nothing.
        if (oldSnapshot == null || slotIndices == null) return;

        SessionData session = SessionManager.getActiveSession(uuid);
        AbstractContainerMenu container = event.getContainer();

        // Counts are summed per display name on both sides, so moving items between slots inside
        // the container produces no entry. Example: old {Stone 10}, new {Stone 4, Dirt 2} gives
        // added "Dirt x2" and removed "Stone x6".
        Map<String, Integer> oldItems = new HashMap<>();
        Map<String, Integer> newItems = new HashMap<>();

        // Old items (from snapshot)
        for (var entry : oldSnapshot.entrySet()) {
            String name = entry.getValue().m_41611_().getString();
            int count = entry.getValue().m_41613_();
            oldItems.merge(name, count, Integer::sum);
        }

        // New items (from current container slots, only the ones that were container slots)
        for (int slotIdx : slotIndices) {
            // Skips stored indices that no longer exist in the menu's slot list instead of
            // indexing past its end.
            if (slotIdx >= container.f_38839_.size()) continue;
            Slot slot = container.f_38839_.get(slotIdx);
            var stack = slot.m_7993_();
            if (!stack.m_41619_()) {
                String name = stack.m_41611_().getString();
                int count = stack.m_41613_();
                newItems.merge(name, count, Integer::sum);
            }
        }

        // Compute diff
        List<String> added = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        Set<String> allItems = new HashSet<>();
        allItems.addAll(oldItems.keySet());
        allItems.addAll(newItems.keySet());

        for (String item : allItems) {
            int oldCount = oldItems.getOrDefault(item, 0);
            int newCount = newItems.getOrDefault(item, 0);
            if (newCount > oldCount) {
                added.add(item + " x" + (newCount - oldCount));
            } else if (newCount < oldCount) {
                removed.add(item + " x" + (oldCount - newCount));
            }
        }

        // Additions and removals are written as two separate entries, and an empty side writes
        // nothing.
        if (!added.isEmpty()) {
            session.recordAction(AuditEntry.AuditType.CONTAINER_ADD,
                    "Metido: " + String.join(", ", added), containerPos);
        }
        if (!removed.isEmpty()) {
            session.recordAction(AuditEntry.AuditType.CONTAINER_REMOVE,
                    "Sacado: " + String.join(", ", removed), containerPos);
        }
    }

    /**
     * Periodically check inventory for new items (Creative menu tracking)
     * by comparing inventory snapshots.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is counted, so the counter advances once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!ModConfig.LOG_CREATIVE_ITEMS.get()) return;

        // Only check every 20 ticks
        tickCounter++;
        // The counter resets to 0 after reaching 20, so each tracked player is checked on every
        // twentieth tick.
        if (tickCounter < 20) return;
        tickCounter = 0;

        for (SessionData session : SessionManager.getActiveSessions()) {
            ServerPlayer player = session.getServerPlayer();
            // Sessions whose player is null or fails the m_7500_ check are skipped, and their
            // inventory snapshot is left unchanged.
            if (player == null || !player.m_7500_()) continue; // Only track creative mode

            UUID uuid = player.m_20148_();

            // Skip check if player has an open container (ContainerClose handles those)
            if (containerSnapshots.containsKey(uuid)) {
                // Update snapshot so items taken from containers aren't detected as "new"
                inventorySnapshots.put(uuid, buildInventoryMap(player));
                // While a container is open, the baseline is refreshed instead of compared, so
                // items taken from the container are not reported as creative items.
                continue;
            }

            Map<String, Integer> currentInv = buildInventoryMap(player);
            Map<String, Integer> previousInv = inventorySnapshots.get(uuid);

            // The first time a player is seen without a baseline, it is only stored; nothing is
            // logged until the next check.
            if (previousInv == null) {
                inventorySnapshots.put(uuid, currentInv);
                continue;
            }

            // Detect new items
            for (var entry : currentInv.entrySet()) {
                String itemName = entry.getKey();
                int currentCount = entry.getValue();
                int previousCount = previousInv.getOrDefault(itemName, 0);

                // Only increases are logged. 0 to 64 logs "x64", while 64 to 60 logs nothing.
                // Because counts are keyed by display name, items sharing a name are counted
                // together.
                if (currentCount > previousCount) {
                    int gained = currentCount - previousCount;
                    session.recordAction(AuditEntry.AuditType.CREATIVE_ITEM,
                            itemName + " x" + gained);
                    if (ModConfig.LOG_TO_CONSOLE.get()) {
                        EmergencyOpMod.LOGGER.info("[INDL-EOP] [{}] Creative item: {} x{}",
                                player.m_7755_().getString(), itemName, gained);
                    }
                }
            }

            // The baseline is replaced after each check, so a gain is reported once, in the window
            // where it appeared.
            inventorySnapshots.put(uuid, currentInv);
        }
    }

    /**
     * Sums stack counts per display name over inventory indices 0 to m_6643_() minus 1, skipping
     * empty stacks. Example: stacks of 64 and 32 with the same name give one entry of 96.
     */
    private static Map<String, Integer> buildInventoryMap(ServerPlayer player) {
        Map<String, Integer> map = new HashMap<>();
        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            var stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) {
                String name = stack.m_41611_().getString();
                int count = stack.m_41613_();
                map.merge(name, count, Integer::sum);
            }
        }
        return map;
    }

    /**
     * Initialize inventory snapshot when a session starts.
     */
    public static void initCreativeTracking(UUID uuid, ServerPlayer player) {
        // Called at session start so that the first tick check has a baseline; without it, that
        // first check would only seed the map.
        inventorySnapshots.put(uuid, buildInventoryMap(player));
    }

    /**
     * Clean up tracking data when a session ends.
     */
    public static void cleanupCreativeTracking(UUID uuid) {
        // Clears all four maps. A leftover container snapshot would otherwise make the tick loop
        // keep skipping this UUID in a later session.
        inventorySnapshots.remove(uuid);
        containerSnapshots.remove(uuid);
        containerSlotIds.remove(uuid);
        containerPositions.remove(uuid);
    }

    /**
     * Log gamemode changes during sessions.
     */
    @SubscribeEvent
    public static void onPlayerChangeGamemode(PlayerEvent.PlayerChangeGameModeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!SessionManager.hasActiveSession(player.m_20148_())) return;

        SessionData session = SessionManager.getActiveSession(player.m_20148_());
        // Only switches to CREATIVE can be vetoed. A vetoed switch is recorded as COMMAND_BLOCKED,
        // and no GAMEMODE_CHANGE entry is written for it.
        if (event.getNewGameMode() == GameType.CREATIVE) {
            if (!ModConfig.ALLOW_CREATIVE_MODE.get()) {
                event.setCanceled(true);
                player.m_213846_(Component.m_237113_(
                        "§c[INDL-EOP] Modo creativo no permitido durante Emergency OP"));
                session.recordAction(AuditEntry.AuditType.COMMAND_BLOCKED,
                        "Cambio a Creative bloqueado");
                return;
            }
        }

        // Every switch that is allowed, including ones away from creative, is recorded as an "old
        // → new" pair.
        session.recordAction(AuditEntry.AuditType.GAMEMODE_CHANGE,
                event.getCurrentGameMode().m_46405_() + " → " + event.getNewGameMode().m_46405_());
    }

    /**
     * Returns the command as typed plus the forms it resolves to: without a
     * namespace prefix on the root node and the commands run through /execute.
     */
    private static List<String> commandForms(String cmdLower) {
        // Trace: "/execute as @s run minecraft:op bob" first yields itself. It then yields
        // "/minecraft:op bob" after the " run " cut, and "/op bob" after the namespace is
        // stripped, so the "/op" entry matches the last form.
        List<String> forms = new ArrayList<>();
        // Collapsing whitespace runs to single spaces lets "/op   bob" match "/op" with its single
        // trailing space.
        String current = cmdLower.trim().replaceAll("\\s+", " ");
        while (!current.isEmpty()) {
            if (!current.startsWith("/")) current = "/" + current;
            forms.add(current);
            int colon = current.indexOf(':');
            int space = current.indexOf(' ');
            // A colon counts as a namespace only if it sits before the first space, that is,
            // inside the root word. A colon inside an argument is left alone.
            if (colon > 0 && (space < 0 || colon < space)) {
                current = "/" + current.substring(colon + 1);
                forms.add(current);
            }
            // The search includes the surrounding spaces, and substring(run + 5) skips exactly "
            // run ".
            int run = current.indexOf(" run ");
            // The loop continues only for /execute forms that contain " run ". Any other command
            // stops after its own forms are added.
            if (!current.startsWith("/execute ") || run < 0) break;
            current = current.substring(run + 5).trim();
        }
        return forms;
    }

    private static String formatPos(BlockPos pos) {
        // Formats the position as "(x, y, z)" using the three coordinate getters of BlockPos.
        return "(" + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ")";
    }
}
