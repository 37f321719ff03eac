package es.ellatia.emergencyop.session;

import es.ellatia.emergencyop.EmergencyOpMod;
import es.ellatia.emergencyop.config.ModConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Gestor del sistema de autenticación Emergency OP.
 *
 * ALGORITMO (The Hybrid Cipher):
 *   1. secretWord = config (o auto-generado si vale "AUTO_GENERATE")
 *   2. dateStamp   = fecha.format("ddMMyyyy")
 *   3. input       = secretWord + dateStamp
 *   4. hash        = SHA-256(input.bytes) en hexadecimal
 *   5. password    = "INDL-" + hash.substring(0, min(hashLength, hash.length)).toUpperCase()
 *
 * DETERMINISMO: Misma secretWord + misma fecha = misma contraseña siempre.
 * La contraseña cambia automáticamente cada día sin necesidad de reconfiguración.
 */
public class CipherManager {

    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("ddMMyyyy");
    private static final String PASSWORD_PREFIX = "INDL-";
    private static final String AUTO_GENERATE_MARKER = "AUTO_GENERATE";
    private static final String ALPHANUMERIC =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Null until initialize() runs. The password methods concatenate it as it is, so they have to
     * be called after initialization.
     */
    private static String cachedSecretWord = null;

    /**
     * Inicializa el sistema.
     * Si secretWord es AUTO_GENERATE, genera una y la persiste en la config.
     */
    public static void initialize() {
        String secretWord = ModConfig.SECRET_WORD.get();

        // The marker must match exactly, including case. The generated word replaces it in the
        // config, so later starts take the else branch.
        if (AUTO_GENERATE_MARKER.equals(secretWord)) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder(10);
            for (int i = 0; i < 10; i++) {
                // 10 picks from 62 characters give about 8.4e17 possible words.
                sb.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
            }
            String newSecret = sb.toString();
            ModConfig.SECRET_WORD.set(newSecret);
            cachedSecretWord = newSecret;

            EmergencyOpMod.LOGGER.info("[INDL-EOP] ========================================");
            EmergencyOpMod.LOGGER.info("[INDL-EOP] New Secret Word generated and saved to your config file.");
            EmergencyOpMod.LOGGER.info("[INDL-EOP] Save this value! It's in your config file.");
            EmergencyOpMod.LOGGER.info("[INDL-EOP] ========================================");
        } else {
            cachedSecretWord = secretWord;
            EmergencyOpMod.LOGGER.info("[INDL-EOP] Cipher system initialized with existing secret word");
        }

        // Comprueba al arrancar que el cifrado funciona; el valor se consulta con /eop status
        generateTodayPassword();
        EmergencyOpMod.LOGGER.info("[INDL-EOP] Today's password is available via /eop status");
    }

    /**
     * Genera la contraseña válida para el día actual.
     */
    public static String generateTodayPassword() {
        // LocalDate.now() uses the system default zone, so the password changes at the server's
        // local midnight.
        return generatePasswordForDate(LocalDate.now());
    }

    /**
     * Genera la contraseña para una fecha específica.
     */
    public static String generatePasswordForDate(LocalDate date) {
        // ddMMyyyy zero-pads day and month, so the stamp is always 8 digits.
        String dateStamp = date.format(DATE_FORMAT);
        String input = cachedSecretWord + dateStamp;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));

            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // The 0xff mask maps a negative byte into 0–255, so -16 becomes 240 and prints as
                // "f0" rather than "fffffff0". Single digits are padded, so 10 becomes "0a". The
                // full string is always 64 characters.
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            int hashLength = ModConfig.HASH_LENGTH.get();
            // With HASH_LENGTH 8, the first 8 of the 64 hex characters are kept, giving "INDL-"
            // plus 8 characters. Values above 64 are clamped to 64.
            String shortHash = hexString.substring(0, Math.min(hashLength, hexString.length()));

            // Locale.ROOT keeps the result independent of the server's locale.
            return PASSWORD_PREFIX + shortHash.toUpperCase(Locale.ROOT);

        } catch (Exception e) {
            EmergencyOpMod.LOGGER.error("[INDL-EOP] Error generating cipher: {}", e.getMessage());
            return PASSWORD_PREFIX + "ERROR";
        }
    }

    /**
     * Verifica la contraseña del día (case-insensitive).
     */
    public static boolean validatePassword(String input) {
        if (input == null || input.isEmpty()) return false;
        String todayPassword = generateTodayPassword();
        // Only the input is trimmed, and case is ignored, so " indl-abcd1234 " matches. Only
        // today's date is checked, so the previous day's password fails right after midnight.
        return todayPassword.equalsIgnoreCase(input.trim());
    }

    /**
     * Returns the current secret word.
     * @return The cached secret word
     */
    public static String getSecretWord() {
        return cachedSecretWord;
    }
}
