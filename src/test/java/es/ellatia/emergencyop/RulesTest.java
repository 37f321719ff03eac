/*
 * Checks, without the console, how the daily password is derived and how a session comes back from
 * its JSON file. It uses the same booted server, so the config holds the secret word written at
 * boot.
 */
package es.ellatia.emergencyop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.ellatia.emergencyop.audit.AuditEntry;
import es.ellatia.emergencyop.audit.AuditLogger;
import es.ellatia.emergencyop.config.ModConfig;
import es.ellatia.emergencyop.session.CipherManager;
import es.ellatia.emergencyop.session.SessionData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: the cipher, and sessions read back from disk. */
class RulesTest {

    @BeforeAll
    static void boot() throws Exception {
        TestServer.boot();
    }

    @Test
    void thePasswordIsTheSha256OfTheSavedSecretWordAndTheDate() throws Exception {
        Matcher secret = Pattern.compile("secretWord = \"(\\w+)\"").matcher(Files.readString(TestServer.CONFIG));
        assertTrue(secret.find());
        // The date follows the secret word as day, month and year with no separators, so 9 March
        // 2026 gives 09032026.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((secret.group(1) + "09032026").getBytes(StandardCharsets.UTF_8));
        // The password is "INDL-" plus the first HASH_LENGTH characters of this upper-case hex, 8
        // by default.
        String hex = HexFormat.of().withUpperCase().formatHex(hash);
        LocalDate day = LocalDate.of(2026, 3, 9);
        assertEquals("INDL-" + hex.substring(0, 8), CipherManager.generatePasswordForDate(day));
        assertNotEquals(CipherManager.generatePasswordForDate(day), CipherManager.generatePasswordForDate(day.plusDays(1)));

        // A length of 12 takes 12 characters of the same hash; finally sets it back to 8 for the
        // other tests.
        ModConfig.HASH_LENGTH.set(12);
        try {
            assertEquals("INDL-" + hex.substring(0, 12), CipherManager.generatePasswordForDate(day));
        } finally {
            ModConfig.HASH_LENGTH.set(8);
        }

        String today = CipherManager.generateTodayPassword();
        CipherManager.initialize();
        // Initialising again must reuse the saved secret word; otherwise today's password would
        // change.
        assertEquals(today, CipherManager.generateTodayPassword(), "a saved secret word is kept at the next start");
        // Surrounding spaces are ignored and case does not matter.
        assertTrue(CipherManager.validatePassword("  " + today.toLowerCase(Locale.ROOT) + " "));
        assertFalse(CipherManager.validatePassword(today + "0"));
        assertFalse(CipherManager.validatePassword(""));
    }

    @Test
    void aSavedSessionIsReadBackWithItsEntriesAndPositionsAndABrokenFileIsSkipped() throws Exception {
        SessionData session = new SessionData(UUID.randomUUID(), "Kim", 3);
        // A negative y checks that signs survive the round trip.
        session.recordAction(AuditEntry.AuditType.BLOCK_BREAK, "Stone en (1, -2, 3)", new BlockPos(1, -2, 3));
        session.recordAction(AuditEntry.AuditType.COMMAND, "/time set day");
        session.setEndTime(session.getStartTime() + 1000);
        AuditLogger.saveSession(session);
        Path broken = AuditLogger.getSessionsDir().resolve("Broken_2026-01-01_00-00-00.json");
        // A cut-off JSON file in the sessions folder must be skipped on loading, not make it fail.
        Files.writeString(broken, "{ \"playerName\": ");
        try {
            SessionData loaded = AuditLogger.loadAllSessions().stream()
                    .filter(s -> s.getPlayerName().equals("Kim")).findFirst().orElseThrow();
            assertEquals(session.getPlayerUUID(), loaded.getPlayerUUID());
            assertEquals(List.of(session.getStartTime(), session.getEndTime(), 3),
                    List.of(loaded.getStartTime(), loaded.getEndTime(), loaded.getDurationMinutes()));
            List<AuditEntry> entries = loaded.getAuditLog();
            assertEquals(List.of(AuditEntry.AuditType.BLOCK_BREAK, AuditEntry.AuditType.COMMAND),
                    entries.stream().map(AuditEntry::getType).toList());
            BlockPos pos = entries.get(0).getPosition();
            assertEquals(List.of(1, -2, 3), List.of(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
            // An entry recorded without a position reads back with none.
            assertNull(entries.get(1).getPosition());
            assertEquals("/time set day", entries.get(1).getDetails());
        } finally {
            // Deleted so the file count in EmergencyOpTest stays right.
            Files.delete(broken);
        }
    }
}
