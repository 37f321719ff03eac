/*
 * Drives the Emergency OP mod end to end by typing lines into the test server's console, then
 * checks what they print and the session JSON files saved when a session ends. The tests share one
 * server, its players and its sessions folder, so the @Order values matter. Each test ends its
 * player's session so the one-session limit is free for the next, and the last test stops the
 * server. Each login first reads today's password from /eop status, and savedSession picks a
 * player's newest file, so a player with several sessions reads the latest.
 */
package es.ellatia.emergencyop;

import static es.ellatia.emergencyop.TestServer.entries;
import static es.ellatia.emergencyop.TestServer.password;
import static es.ellatia.emergencyop.TestServer.run;
import static es.ellatia.emergencyop.TestServer.savedSession;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import es.ellatia.emergencyop.config.ModConfig;

import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** One test a job, through the stand-in server's console; the server stops in the last one. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EmergencyOpTest {

    @BeforeAll
    static void boot() throws Exception {
        TestServer.boot();
    }

    @Test
    @Order(1)
    void startWritesTheConfigWithAGeneratedSecretWordAndTheCommandsAnswer() throws Exception {
        // TestServer.boot wrote only the session section with a one-minute duration, so each other
        // key checked here was added by the mod on start, and the written duration must be kept.
        String config = Files.readString(TestServer.CONFIG);
        assertTrue(config.contains("sessionDurationMinutes = 1"));
        // The secret word is generated, so only its form is checked: a tab-indented line holding
        // exactly ten letters or digits in quotes.
        assertTrue(Pattern.compile("\tsecretWord = \"[a-zA-Z0-9]{10}\"").matcher(config).find());
        for (String key : List.of("maxActiveSessions = 1", "hashLength = 8", "commandBlacklist = [", "allowCreativeMode = true",
                "restoreInventoryOnEnd = true", "logToFile = true", "logToConsole = true", "logBlockChanges = true",
                "logContainerAccess = true", "logCreativeItems = true")) {
            // The key is passed as the failure message, so a failure names the missing default.
            assertTrue(config.contains(key), key);
        }
        assertTrue(config.contains("#Duration of emergency OP session in minutes."));
        assertTrue(run("/eop help").contains("[console] ══════ [INDL-EOP] EMERGENCY OP v1.0.0 ══════"));
    }

    @Test
    @Order(2)
    void loginWithTheDaysPasswordMakesThePlayerAnOpWithAnEmptyInventory() throws Exception {
        String password = password();
        // Ana holds Dirt x3 before login, so the empty inventory checked below shows that login
        // cleared it; Ben is there to try a second login.
        run("join Ana", "Ana gets Dirt 3", "join Ben");
        assertTrue(run("Ana /eop login INDL-00000000").contains("[Ana] [INDL-EOP] Contraseña incorrecta."));
        // The right password is refused from the console, because login needs a player.
        assertTrue(run("/eop login " + password).contains("[console] [INDL-EOP] Este comando solo puede ser ejecutado por un jugador"));

        String login = run("Ana /eop login " + password);
        assertTrue(login.contains("[Ana] [INDL-EOP] Sesión iniciada, tienes 1 min."));
        assertTrue(login.contains("[Admin] [INDL-EOP] Ana ha iniciado una sesión de emergencia OP (1 min)"));
        // After login Ana is op but still in survival, and her Dirt is gone.
        assertTrue(run("Ana info").contains("Ana: survival, op, at 0.5 64.0 0.5, inventory: empty\n"));

        // Ana's second login during her own session is answered as a blocked command, not as a
        // second session.
        assertTrue(run("Ana /eop login " + password).contains("[Ana] [INDL-EOP] Comando bloqueado: /eop"));
        // maxActiveSessions is 1, so Ben is refused while Ana's session runs, and he stays non-op.
        assertTrue(run("Ben /eop login " + password).contains("[Ben] [INDL-EOP] Límite de sesiones activas alcanzado."));
        assertTrue(run("Ben info").contains("Ben: survival, not op"));
        // Frees the single session slot, which each later test needs for its own player's login.
        run("Ana /eop logout");
    }

    @Test
    @Order(3)
    void logoutRevokesOpGivesBackGameModeAndInventoryAndSavesTheSession() throws Exception {
        // Cleo starts in adventure with Dirt x3, then changes mode and gets gold inside the
        // session, so logout has both a mode and an inventory to put back.
        run("join Cleo", "Cleo gamemode adventure", "Cleo gets Dirt 3", "Cleo /eop login " + password(),
                "Cleo gamemode creative", "Cleo gets Gold_Ingot 5");
        assertTrue(run("Cleo /eop logout").contains("[Cleo] [INDL-EOP] Sesión de emergencia finalizada. Tu inventario ha sido restaurado."));
        assertTrue(run("Cleo info").contains("Cleo: adventure, not op, at 0.5 64.0 0.5, inventory: Dirt x3\n"));

        JsonObject session = savedSession("Cleo");
        // The file keeps the mode from before login, not the creative mode set during the session.
        assertEquals("adventure", session.get("previousGameMode").getAsString());
        assertEquals(List.of("Sesión finalizada manualmente"), entries(session, "SESSION_END"));
        // totalActions must equal the number of auditLog entries, the SESSION_END entry included.
        assertEquals(session.getAsJsonArray("auditLog").size(), session.getAsJsonObject("summary").get("totalActions").getAsInt());
        assertTrue(run("Cleo /eop logout").contains("[Cleo] [INDL-EOP] No tienes una sesión activa."));
    }

    @Test
    @Order(4)
    void aSessionEndsByItselfWhenItsTimeRunsOut() throws Exception {
        run("join Dora", "Dora /eop login " + password());
        // The duration is one minute, so a wait of 62 seconds runs past it with two seconds to
        // spare.
        assertTrue(run("wait 62").contains("[Dora] [INDL-EOP] Tu sesión de emergencia ha expirado. OP revocado, inventario restaurado."));
        assertTrue(run("Dora info").contains("Dora: survival, not op"));
        assertEquals(List.of("Sesión expirada (tiempo agotado)"), entries(savedSession("Dora"), "SESSION_END"));
    }

    @Test
    @Order(5)
    void theCommandGuardBlocksBlacklistedCommandsInEveryFormAndRecordsTheRest() throws Exception {
        run("join Gus", "Gus /eop login " + password());
        // The op command bare, with its namespace and wrapped in execute, plus /stop; each form
        // must be blocked.
        List<String> blocked = List.of("/op Gus", "/minecraft:op Gus", "/execute as @s run op Gus", "/stop");
        for (String command : blocked) {
            String out = run("Gus " + command);
            assertTrue(out.contains("[Gus] [INDL-EOP] Comando bloqueado"), command);
            // A blocked line gets only the guard's reply; the dispatcher's unknown-command reply
            // must not follow it.
            assertFalse(out.contains("Unknown or incomplete command"), command);
        }
        // /opinion begins with "op" yet must not be blocked, so the blacklist matches whole
        // command names, not prefixes.
        run("Gus /time set day", "Gus /opinion");
        assertTrue(run("Gus /eop logout").contains("Sesión de emergencia finalizada"));

        JsonObject session = savedSession("Gus");
        assertEquals(blocked.stream().map(command -> "BLOQUEADO: " + command).toList(), entries(session, "COMMAND_BLOCKED"));
        // Blocked lines are not logged as COMMAND, while the logout line is logged before the
        // session closes.
        assertEquals(List.of("/time set day", "/opinion", "/eop logout"), entries(session, "COMMAND"));
    }

    @Test
    @Order(6)
    void blocksContainersCreativeItemsAndGameModesAreAudited() throws Exception {
        String password = password();
        // The two waits of 1.5 seconds give the creative-item check a turn after the gold appears
        // and while the chest is open.
        run("join Hal", "Hal /eop login " + password, "Hal break 1 64 2 Stone", "Hal place 1 65 2 Oak_Planks",
                "Hal gamemode creative", "Hal gets Gold_Ingot 10", "wait 1.5",
                "Hal open Diamond 4 Iron_Ingot 10", "Hal take Diamond 2", "Hal put Gold_Ingot 5", "wait 1.5", "Hal close",
                "Hal /eop logout");
        JsonObject session = savedSession("Hal");
        assertEquals(List.of("Stone en (1, 64, 2)"), entries(session, "BLOCK_BREAK"));
        assertEquals(List.of("Oak_Planks en (1, 65, 2)"), entries(session, "BLOCK_PLACE"));
        assertEquals(List.of("Chest abierto en (0, 65, 3)"), entries(session, "CONTAINER_OPEN"));
        assertEquals(List.of("Metido: Gold_Ingot x5"), entries(session, "CONTAINER_ADD"));
        assertEquals(List.of("Sacado: Diamond x2"), entries(session, "CONTAINER_REMOVE"));
        assertEquals(List.of("Gold_Ingot x10"), entries(session, "CREATIVE_ITEM"));
        assertEquals("survival → creative", entries(session, "GAMEMODE_CHANGE").get(0));
        // Index 1 holds the break, so exactly one entry comes before the first action; the break
        // stores x, y and z as numbers.
        JsonObject breakEntry = session.getAsJsonArray("auditLog").get(1).getAsJsonObject();
        assertEquals(List.of(1, 64, 2), Stream.of("x", "y", "z").map(axis -> breakEntry.get(axis).getAsInt()).toList());
        JsonObject summary = session.getAsJsonObject("summary");
        // blocksModified is 2 for the break plus the place, and creativeItems is 1 for the single
        // CREATIVE_ITEM entry, not the ten ingots.
        assertEquals(2, summary.get("blocksModified").getAsInt());
        assertEquals(1, summary.get("creativeItems").getAsInt());
        assertEquals(1, summary.get("containersOpened").getAsInt());

        // The next session tracks creative items afresh, though Gold_Ingot x5 was in the last one's inventory;
        // items taken from a chest closed before the next check are no creative items
        run("Hal /eop login " + password, "Hal gamemode creative", "Hal gets Gold_Ingot 5", "wait 1.5",
                "Hal open Emerald 3", "Hal take Emerald 3", "Hal close", "wait 1.5", "Hal /eop logout");
        assertEquals(List.of("Gold_Ingot x5"), entries(savedSession("Hal"), "CREATIVE_ITEM"));

        // The option changes in memory only; finally sets it back, so later sessions still allow
        // creative mode.
        ModConfig.ALLOW_CREATIVE_MODE.set(false);
        try {
            run("Hal /eop login " + password);
            assertTrue(run("Hal gamemode creative").contains("[Hal] [INDL-EOP] Modo creativo no permitido durante Emergency OP"));
            assertTrue(run("Hal info").contains("Hal: survival, op"));
            run("Hal /eop logout");
        } finally {
            ModConfig.ALLOW_CREATIVE_MODE.set(true);
        }
        // The newest session holds the refused switch as its only blocked entry, worded apart from
        // the "BLOQUEADO: " lines.
        assertEquals(List.of("Cambio a Creative bloqueado"), entries(savedSession("Hal"), "COMMAND_BLOCKED"));
    }

    @Test
    @Order(7)
    void adminCommandsAnswerOpsAndAreUnknownToOtherPlayers() throws Exception {
        long saved;
        // Counted from disk first, because status and history must report every saved file, those
        // of other tests included.
        try (Stream<?> files = Files.list(TestServer.SESSIONS)) {
            saved = files.count();
        }
        assertTrue(run("Admin /eop help").contains("[Admin] /eop login <password> - Iniciar sesión de emergencia (nivel 0)"));
        String status = run("Admin /eop status");
        assertTrue(status.contains("[Admin] Sesiones activas: 0\n[Admin] Sesiones guardadas: " + saved + "\n[Admin] Contraseña de hoy: INDL-"));
        String history = run("Admin /eop history");
        assertTrue(history.contains("[Admin] [INDL-EOP] Historial de Sesiones (" + saved + ")"));
        // Gus's session from test 5 is flagged with a warning sign for its four blocked commands.
        assertTrue(Pattern.compile("\\[Admin]  ⚠ Gus \\| [0-9/]+ [0-9:]+ \\| 1 min \\| 9 acciones \\(4 bloqueados\\)").matcher(history).find());

        run("join Zoe");
        for (String command : List.of("help", "status", "history", "gui")) {
            // For a non-op each admin subcommand is unknown, so the reply is the plain
            // unknown-command error.
            assertTrue(run("Zoe /eop " + command).contains("[Zoe] Unknown or incomplete command"), command);
        }
    }

    @Test
    @Order(8)
    void theAuditPanelListsFiltersShowsATimelineAndTeleports() throws Exception {
        // Jay's session gets one blocked command and one broken block at 7 70 -3; "client Admin"
        // gives Admin the GUI.
        run("join Jay", "Jay /eop login " + password(), "Jay /stop", "Jay break 7 70 -3 Stone", "Jay /eop logout", "client Admin");
        assertTrue(run("Admin /eop gui").contains("[Admin] [INDL-EOP] Abriendo panel de auditoría..."));
        String panel = run("screen panel.png");
        assertTrue(panel.contains(" Jay\n") && panel.contains(" Dora\n"));
        assertTrue(panel.contains(" Selecciona una sesión para ver detalles\n"));

        // The click at 370,40 must switch to the DANGER filter: Jay and Gus, who had blocked
        // commands, stay listed, and Dora, who had none, drops out.
        String danger = run("click 370 40", "screen panel.png");
        assertTrue(danger.contains(" Jay\n") && danger.contains(" Gus\n"));
        assertFalse(danger.contains(" Dora\n"));

        // The click at 100,40 focuses the search box; typing "Ja" leaves only Jay, and the DANGER
        // filter is still on.
        String searched = run("click 100 40", "type Ja", "screen panel.png");
        assertTrue(searched.contains(" 1 sesiones | Filtro: DANGER\n"));

        String detail = run("click 100 90", "screen panel.png");
        Matcher entry = Pattern.compile("\\[screen] 293,(\\d+) Stone en \\(7, 70, -3\\)\n").matcher(detail);
        assertTrue(entry.find());
        // The entry's text is drawn at y, so a click at x 400 and 4 pixels lower lands on its row;
        // a y of 150 gives a click at 400,154.
        String teleport = run("click 400 " + (Integer.parseInt(entry.group(1)) + 4));
        assertTrue(teleport.contains("[Admin] [INDL-EOP] TP → 7,70,-3"));
        // The teleport lands on the block's centre, so 7,70,-3 becomes 7.5 70.0 -2.5.
        assertTrue(run("Admin info").contains("Admin: survival, op, at 7.5 70.0 -2.5"));
    }

    @Test
    @Order(9)
    void leavingAndStoppingTheServerEndTheSessionsAndSaveThem() throws Exception {
        run("join Eve", "Eve /eop login " + password(), "leave Eve");
        assertEquals(List.of("Sesión finalizada manualmente"), entries(savedSession("Eve"), "SESSION_END"));
        // Stopping the server ends Fay's session and saves it with its own reason, so this test
        // must run last.
        run("join Fay", "Fay /eop login " + password(), "stop");
        assertEquals(List.of("Servidor detenido"), entries(savedSession("Fay"), "SESSION_END"));
    }
}
