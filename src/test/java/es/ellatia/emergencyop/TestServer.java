/*
 * Boots the test server once for both test classes, runs lines on its console and reads the
 * session files the mod saves. boot deletes the config folder and writes a minimal config before
 * starting, so each run begins with no saved sessions and no secret word. The other helpers need
 * the server booted first.
 */
package es.ellatia.emergencyop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.server.Main;

/** The stand-in server with the mod, booted once for the test run in target/test-run, and its console. */
final class TestServer {
    static final Path CONFIG = Path.of("config", "indl-emergencyop-common.toml");
    static final Path SESSIONS = Path.of("config", "indl-emergencyop", "sessions");
    /**
     * Shared by both test classes; because boot is synchronized, only the first call starts the
     * server.
     */
    private static boolean booted;

    static synchronized void boot() throws Exception {
        if (booted) return;
        booted = true;
        if (Files.exists(CONFIG.getParent())) {
            try (Stream<Path> files = Files.walk(CONFIG.getParent())) {
                // Reverse order puts children before their folder, so each folder is empty by the
                // time it is deleted.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        Files.createDirectories(CONFIG.getParent());
        // Only the duration is written; one minute is short enough for a session to expire in a
        // test, and the mod adds the other keys.
        Files.writeString(CONFIG, "[session]\nsessionDurationMinutes = 1\n");
        Main.start();
        // Admin is made an op for the admin commands and the panel, and gets the mod's broadcasts.
        run("join Admin", "op Admin");
    }

    /** Runs console lines; returns what they printed. */
    static String run(String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Main.run(line));
        return out.toString();
    }

    /** Today's password, as /eop status shows it to the console. */
    static String password() throws Exception {
        Matcher password = Pattern.compile("Contraseña de hoy: (INDL-\\w+)").matcher(run("/eop status"));
        assertTrue(password.find());
        return password.group(1);
    }

    /** The player's newest saved session. */
    static JsonObject savedSession(String player) throws IOException {
        try (Stream<Path> files = Files.list(SESSIONS)) {
            // The underscore keeps "Ana" from matching "Anabel_"; the start time follows in
            // year-first form, so the greatest name in natural order is the newest.
            Path newest = files.filter(path -> path.getFileName().toString().startsWith(player + "_"))
                    .max(Comparator.naturalOrder()).orElseThrow();
            return JsonParser.parseString(Files.readString(newest)).getAsJsonObject();
        }
    }

    /** The details of the session's audit entries of one type, in order. */
    static List<String> entries(JsonObject session, String type) {
        List<String> details = new ArrayList<>();
        for (JsonElement entry : session.getAsJsonArray("auditLog")) {
            JsonObject object = entry.getAsJsonObject();
            if (object.get("type").getAsString().equals(type)) details.add(object.get("details").getAsString());
        }
        return details;
    }
}
