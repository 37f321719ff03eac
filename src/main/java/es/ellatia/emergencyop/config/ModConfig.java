/*
 * Declares the mod's TOML configuration through one shared ForgeConfigSpec.Builder. The static
 * initializer opens four sections in turn (session, cipher, security, audit) and defines each
 * value with its default, giving integers an inclusive range. It closes every section with pop()
 * and then builds SPEC, so every public value field is assigned before build() runs. The order of
 * the define calls sets the key order in the file. Other code reads live values through get() on
 * these fields, as the event handler does for the blacklist and the logging switches.
 */
package es.ellatia.emergencyop.config;

import java.util.Arrays;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * All mod configuration values in one place.
 * Uses Forge's ForgeConfigSpec for type-safe, auto-documented TOML configuration.
 */
public class ModConfig {

    /**
     * The builder is only useful while the static block runs: values must be defined before the
     * build() call at its end to become part of SPEC.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Final and assigned last in the static initializer, after each push has been matched by a
     * pop, so the built spec has exactly the four flat sections.
     */
    public static final ForgeConfigSpec SPEC;

    // === Session Settings ===
    public static final ForgeConfigSpec.IntValue SESSION_DURATION_MINUTES;
    /**
     * Defaults to 1; the range keeps it between 1 and 5 inclusive.
     */
    public static final ForgeConfigSpec.IntValue MAX_ACTIVE_SESSIONS;

    // === Cipher Settings ===
    public static final ForgeConfigSpec.ConfigValue<String> SECRET_WORD;
    /**
     * Example: with the default of 8 the password is "INDL-" followed by 8 hex characters; the
     * range allows 4 to 16.
     */
    public static final ForgeConfigSpec.IntValue HASH_LENGTH;

    // === Security ===
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> COMMAND_BLACKLIST;
    public static final ForgeConfigSpec.BooleanValue ALLOW_CREATIVE_MODE;
    public static final ForgeConfigSpec.BooleanValue RESTORE_INVENTORY_ON_END;

    // === Audit / Blackbox ===
    public static final ForgeConfigSpec.BooleanValue LOG_TO_FILE;
    public static final ForgeConfigSpec.BooleanValue LOG_BLOCK_CHANGES;
    public static final ForgeConfigSpec.BooleanValue LOG_CONTAINER_ACCESS;
    public static final ForgeConfigSpec.BooleanValue LOG_CREATIVE_ITEMS;
    public static final ForgeConfigSpec.BooleanValue LOG_TO_CONSOLE;

    static {
        // Every push must be paired with a pop before the next push, otherwise the following
        // section would nest inside this one.
        BUILDER.comment("=== [INDL] EMERGENCY OP Configuration v1.0.0 ===")
               .push("session");

        // Default 5 minutes; values outside 1 to 60 are not accepted by the spec.
        SESSION_DURATION_MINUTES = BUILDER
                .comment("Duration of emergency OP session in minutes.",
                         "After this time, the player is automatically de-opped and their inventory is restored.")
                .defineInRange("sessionDurationMinutes", 5, 1, 60);

        MAX_ACTIVE_SESSIONS = BUILDER
                .comment("Maximum number of concurrent emergency OP sessions.",
                         "Set to 1 for maximum security.")
                .defineInRange("maxActiveSessions", 1, 1, 5);

        BUILDER.pop();

        BUILDER.comment("=== Hybrid Cipher Settings ===",
                         "The password is generated deterministically: SHA-256(secretWord + DDMMYYYY)",
                         "The admin only needs to know the secretWord to calculate today's password.",
                         "Format: INDL-XXXXXXXX where X = hex chars from the hash.")
               .push("cipher");

        // Defaults to the literal placeholder "AUTO_GENERATE".
        SECRET_WORD = BUILDER
                .comment("The secret word (seed) for the Hybrid Cipher.",
                         "On first boot, the mod generates a random 10-character string.",
                         "The admin must know this value to calculate the daily password.",
                         "CHANGE THIS VALUE for security! Share it only with trusted people.",
                         "Set to 'AUTO_GENERATE' to force regeneration on next start.")
                .define("secretWord", "AUTO_GENERATE");

        // Default 8; the range is 4 to 16 hex characters.
        HASH_LENGTH = BUILDER
                .comment("Number of hex characters to use from the SHA-256 hash.",
                         "The password format is: INDL-[hashLength chars]",
                         "Longer = more secure but harder to type. 8 is recommended.")
                .defineInRange("hashLength", 8, 4, 16);

        BUILDER.pop();

        BUILDER.comment("=== Security Settings ===")
               .push("security");

        // The defaults list both "/emergencyop" and "/eop". As a result every subcommand of those
        // roots is blocked, apart from the exact logout forms the event handler whitelists before
        // it checks this list.
        COMMAND_BLACKLIST = BUILDER
                .comment("Commands that are BLOCKED during an emergency OP session.",
                         "These commands cannot be executed even with emergency OP.",
                         "This is a critical security measure to prevent abuse.",
                         "Include the leading slash.")
                .defineList("commandBlacklist",
                        Arrays.asList("/stop", "/op", "/deop", "/ban", "/ban-ip", "/pardon", "/pardon-ip",
                                "/emergencyop", "/eop", "/whitelist"),
                        obj -> obj instanceof String);

        ALLOW_CREATIVE_MODE = BUILDER
                .comment("If true, the emergency OP player can switch to Creative mode.",
                         "All items taken from Creative are logged in the blackbox.")
                .define("allowCreativeMode", true);

        RESTORE_INVENTORY_ON_END = BUILDER
                .comment("If true, the player's inventory is saved at session start and restored at session end.",
                         "Any items obtained during the session are removed.",
                         "This prevents abuse of emergency OP for item duplication.")
                .define("restoreInventoryOnEnd", true);

        BUILDER.pop();

        BUILDER.comment("=== Audit / Blackbox Settings ===")
               .push("audit");

        // Defined before LOG_TO_CONSOLE, even though the fields are declared in a different order;
        // the file order follows these define calls.
        LOG_TO_FILE = BUILDER
                .comment("If true, save completed session logs to config/indl-emergencyop/sessions/")
                .define("logToFile", true);

        LOG_TO_CONSOLE = BUILDER
                .comment("If true, log session events to the server console in real-time.")
                .define("logToConsole", true);

        LOG_BLOCK_CHANGES = BUILDER
                .comment("If true, log block breaks and placements during emergency sessions.")
                .define("logBlockChanges", true);

        LOG_CONTAINER_ACCESS = BUILDER
                .comment("If true, log when the player opens chests, barrels, and other containers.")
                .define("logContainerAccess", true);

        LOG_CREATIVE_ITEMS = BUILDER
                .comment("If true, log items taken from the Creative menu.")
                .define("logCreativeItems", true);

        BUILDER.pop();

        // Built only after the audit section is popped, so the builder is back at the root.
        SPEC = BUILDER.build();
    }
}
