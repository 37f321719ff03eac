/*
 * Keeps one serialized copy per player UUID of three parts of a player's inventory: the main
 * slots, the list saved under Armor and the list saved under Offhand. saveSnapshot writes each
 * stack for which m_41619_() is false as a compound tagged with its index within its own section,
 * then stores the result in a static in-memory map. restoreSnapshot takes the entry out of the map
 * and writes the stacks back slot by slot. A save must come before a restore for the same UUID,
 * and each snapshot can be restored only once because restoring removes it.
 */
package es.ellatia.emergencyop.session;

import es.ellatia.emergencyop.EmergencyOpMod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Snapshot del inventario del jugador para restaurarlo al terminar la sesión.
 */
public class InventorySnapshot {

    /**
     * Snapshots exist only in this static map, so they do not outlive the running server, and
     * saving again for the same UUID replaces the earlier entry.
     */
    private static final Map<UUID, CompoundTag> snapshots = new HashMap<>();

    /**
     * The map entry is written last, so if serialization throws, the error is only logged and any
     * earlier snapshot for this UUID stays as it was.
     */
    public static void saveSnapshot(ServerPlayer player) {
        try {
            CompoundTag inventoryTag = new CompoundTag();
            Inventory inventory = player.m_150109_();

            ListTag itemList = new ListTag();
            for (int i = 0; i < inventory.m_6643_(); i++) {
                ItemStack stack = inventory.m_8020_(i);
                if (!stack.m_41619_()) {
                    CompoundTag itemTag = new CompoundTag();
                    // Slot holds the index within this section, not a global slot number; restore
                    // checks it against the same section's size.
                    itemTag.m_128405_("Slot", i);
                    stack.m_41739_(itemTag);
                    itemList.add(itemTag);
                }
            }
            inventoryTag.m_128365_("Items", itemList);

            // Armor and offhand follow the same pattern, each with its own Slot numbering starting
            // at 0 and its own tag name.
            ListTag armorList = new ListTag();
            for (int i = 0; i < inventory.f_35975_.size(); i++) {
                ItemStack stack = inventory.f_35975_.get(i);
                if (!stack.m_41619_()) {
                    CompoundTag armorTag = new CompoundTag();
                    armorTag.m_128405_("Slot", i);
                    stack.m_41739_(armorTag);
                    armorList.add(armorTag);
                }
            }
            inventoryTag.m_128365_("Armor", armorList);

            ListTag offhandList = new ListTag();
            for (int i = 0; i < inventory.f_35976_.size(); i++) {
                ItemStack stack = inventory.f_35976_.get(i);
                if (!stack.m_41619_()) {
                    CompoundTag offhandTag = new CompoundTag();
                    offhandTag.m_128405_("Slot", i);
                    stack.m_41739_(offhandTag);
                    offhandList.add(offhandTag);
                }
            }
            inventoryTag.m_128365_("Offhand", offhandList);

            snapshots.put(player.m_20148_(), inventoryTag);
            EmergencyOpMod.LOGGER.info("[INDL-EOP] Inventory snapshot saved for {}",
                    player.m_7755_().getString());

        } catch (Exception e) {
            EmergencyOpMod.LOGGER.error("[INDL-EOP] Error saving inventory snapshot: {}", e.getMessage());
        }
    }

    public static void restoreSnapshot(ServerPlayer player) {
        // remove is used rather than get, so the snapshot is consumed before the restore is
        // attempted. An exception further down loses it, and a second restore only logs the
        // warning.
        CompoundTag inventoryTag = snapshots.remove(player.m_20148_());
        if (inventoryTag == null) {
            EmergencyOpMod.LOGGER.warn("[INDL-EOP] No snapshot found for {} - inventory not restored",
                    player.m_7755_().getString());
            return;
        }

        try {
            Inventory inventory = player.m_150109_();
            // m_6211_() runs before any stack is written back; slots with no entry in the snapshot
            // receive nothing from the loops below.
            inventory.m_6211_();

            if (inventoryTag.m_128441_("Items")) {
                // 10 is the NBT compound tag type, so each element of the list is read as a
                // compound.
                ListTag itemList = inventoryTag.m_128437_("Items", 10);
                for (int i = 0; i < itemList.size(); i++) {
                    CompoundTag itemTag = itemList.m_128728_(i);
                    int slot = itemTag.m_128451_("Slot");
                    ItemStack stack = ItemStack.m_41712_(itemTag);
                    // Slots outside the section's current size are skipped silently. For example,
                    // in a section of 36 slots, an entry with Slot 40 is dropped rather than
                    // placed elsewhere.
                    if (slot >= 0 && slot < inventory.m_6643_()) {
                        inventory.m_6836_(slot, stack);
                    }
                }
            }

            if (inventoryTag.m_128441_("Armor")) {
                ListTag armorList = inventoryTag.m_128437_("Armor", 10);
                for (int i = 0; i < armorList.size(); i++) {
                    CompoundTag armorTag = armorList.m_128728_(i);
                    int slot = armorTag.m_128451_("Slot");
                    ItemStack stack = ItemStack.m_41712_(armorTag);
                    if (slot >= 0 && slot < inventory.f_35975_.size()) {
                        inventory.f_35975_.set(slot, stack);
                    }
                }
            }

            if (inventoryTag.m_128441_("Offhand")) {
                ListTag offhandList = inventoryTag.m_128437_("Offhand", 10);
                for (int i = 0; i < offhandList.size(); i++) {
                    CompoundTag offhandTag = offhandList.m_128728_(i);
                    int slot = offhandTag.m_128451_("Slot");
                    ItemStack stack = ItemStack.m_41712_(offhandTag);
                    if (slot >= 0 && slot < inventory.f_35976_.size()) {
                        inventory.f_35976_.set(slot, stack);
                    }
                }
            }

            player.f_36095_.m_38946_();
            EmergencyOpMod.LOGGER.info("[INDL-EOP] Inventory restored for {}",
                    player.m_7755_().getString());

        } catch (Exception e) {
            EmergencyOpMod.LOGGER.error("[INDL-EOP] Error restoring inventory: {}", e.getMessage());
        }
    }

    public static boolean hasSnapshot(UUID playerUUID) {
        return snapshots.containsKey(playerUUID);
    }

    /**
     * Drops every stored snapshot, so a later restoreSnapshot for any player finds nothing and
     * only logs the warning.
     */
    public static void clearAll() {
        snapshots.clear();
    }
}
