/*
 * Draws a client-side audit panel: a header with a search box, status filter buttons and refresh,
 * guide and close buttons, a left list of session summaries, and a right panel with the selected
 * session's stats and a scrollable timeline. Data arrives asynchronously: m_7856_ sends a
 * SessionListRequestPacket, and the static receiveSessionList and receiveSessionDetail hooks push
 * server replies into whichever AuditScreen is current. allSessions holds the raw list, and
 * applyFilters rebuilds filteredSessions from it, which rendering, clicks and scrolling all index
 * into. Selecting a session clears sessionDetail and requests its timeline, and clicking a
 * timeline row that has a position sends a TeleportRequestPacket.
 */
package es.ellatia.emergencyop.gui;

import es.ellatia.emergencyop.network.AuditScreenPackets.SessionDetailRequestPacket;
import es.ellatia.emergencyop.network.AuditScreenPackets.SessionDetailResponsePacket;
import es.ellatia.emergencyop.network.AuditScreenPackets.SessionListRequestPacket;
import es.ellatia.emergencyop.network.AuditScreenPackets.SessionSummary;
import es.ellatia.emergencyop.network.AuditScreenPackets.TeleportRequestPacket;
import es.ellatia.emergencyop.network.AuditScreenPackets.TimelineEntry;
import es.ellatia.emergencyop.network.NetworkHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Client-side audit panel with session browser, timeline view, and TP functionality.
 * Features search/filters, manual refresh, icon legend, and resolution-aware layout.
 */
public class AuditScreen extends Screen {

    // ─── Color Palette ──────────────────────────────────────────────────
    private static final int COLOR_BG_DARK        = 0xEE101018;
    private static final int COLOR_BG_PANEL       = 0xCC141422;
    private static final int COLOR_BG_HEADER      = 0xDD0A0A14;
    private static final int COLOR_BORDER         = 0xFF2A2A3A;
    private static final int COLOR_ACCENT         = 0xFFD4A017;
    private static final int COLOR_ACCENT_DIM     = 0xFF8B6914;
    private static final int COLOR_TEXT            = 0xFFEEEEEE;
    private static final int COLOR_TEXT_DIM        = 0xFF888899;
    private static final int COLOR_TEXT_DARK       = 0xFF555566;
    private static final int COLOR_RED             = 0xFFFF5555;
    private static final int COLOR_YELLOW          = 0xFFFFFF55;
    private static final int COLOR_CYAN            = 0xFF55FFFF;
    /**
     * Colors are packed as 0xAARRGGBB; the background constants above carry partial alpha
     * (0xCC–0xEE), so they draw translucent.
     */
    private static final int COLOR_STATUS_CLEAN    = 0xFF22AA22;
    private static final int COLOR_STATUS_WARN     = 0xFFDDA000;
    private static final int COLOR_STATUS_DANGER   = 0xFFCC2222;

    // ─── Layout Constants ───────────────────────────────────────────────
    private static final int HEADER_HEIGHT        = 50;
    /**
     * Height of the bottom strip reserved while showGuide is true; m_7856_ subtracts it from
     * panelH so the panels stop above the guide.
     */
    private static final int GUIDE_HEIGHT         = 76;
    /**
     * Row pitch of the session list; each row's background is drawn 2 px shorter, which leaves a
     * visible gap between rows.
     */
    private static final int SESSION_ITEM_HEIGHT  = 42;
    private static final int TIMELINE_ITEM_HEIGHT = 14;
    private static final int PANEL_PADDING        = 6;

    // ─── State ──────────────────────────────────────────────────────────
    private EditBox searchBox;
    /**
     * Unfiltered list as last received from the server, stored as given; never edited here, only
     * read by applyFilters.
     */
    private List<SessionSummary> allSessions = new ArrayList<>();
    /**
     * Rebuilt from allSessions by applyFilters; every list index (rendering, clicks, scroll
     * limits) refers to this list, not to allSessions.
     */
    private List<SessionSummary> filteredSessions = new ArrayList<>();
    private SessionSummary selectedSession = null;
    /**
     * Null until the server answers the detail request for selectedSession; the timeline, its
     * clicks and its scrolling are all skipped while null.
     */
    private SessionDetailResponsePacket sessionDetail = null;
    /**
     * Index of the first visible row, not a pixel offset; kept between 0 and size minus visible
     * rows by the scroll handler.
     */
    private int scrollOffsetSessions = 0;
    private int scrollOffsetTimeline = 0;
    private String searchQuery = "";
    private String activeFilter = "ALL"; // ALL, CLEAN, WARN, DANGER
    private boolean showGuide = false;
    /**
     * Reset to null at the start of every frame and set only while the mouse is over a timeline
     * row with a position, so the tooltip shows only during that hover.
     */
    private String hoveredTooltip = null;
    private int tooltipX, tooltipY;

    // Layout values calculated from resolution
    private int leftPanelX, leftPanelW, rightPanelX, rightPanelW;
    private int panelY, panelH;
    /**
     * Written by renderSessionDetail only once a detail is loaded; the click and scroll handlers
     * reuse the value from the last frame to map mouse Y to timeline rows.
     */
    private int timelineTop;

    public AuditScreen() {
        super(Component.m_237113_("[INDL] EMERGENCY OP - Audit Panel"));
    }

    public static void open() {
        // Builds a fresh instance each time, so search text, filter, selection and guide state
        // always start empty.
        Minecraft.m_91087_().m_91152_(new AuditScreen());
    }

    /**
     * Called when the session list arrives from the server.
     */
    public static void receiveSessionList(List<SessionSummary> sessions) {
        Minecraft mc = Minecraft.m_91087_();
        // Replies are applied only when an AuditScreen is the current screen; otherwise the list
        // is dropped.
        if (mc.f_91080_ instanceof AuditScreen screen) {
            screen.allSessions = sessions;
            // Reapplies the current search and status filter to the new list, which also resets
            // the list scroll to the top.
            screen.applyFilters();
        }
    }

    /**
     * Called when the session detail arrives from the server.
     */
    public static void receiveSessionDetail(SessionDetailResponsePacket detail) {
        Minecraft mc = Minecraft.m_91087_();
        // Accepts the reply only if it matches the currently selected session by both player UUID
        // and start time, so a late reply for a previously clicked session cannot overwrite the
        // timeline of the current one.
        if (mc.f_91080_ instanceof AuditScreen screen && screen.selectedSession != null
                && screen.selectedSession.playerUUID.equals(detail.getPlayerUUID())
                && screen.selectedSession.startTime == detail.getStartTime()) {
            screen.sessionDetail = detail;
            screen.scrollOffsetTimeline = 0;
        }
    }

    // ─── Initialization ─────────────────────────────────────────────────

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Resolution-aware layout: 35% left panel, 65% right panel
        leftPanelX = 10;
        // Splits the space left after three 10 px margins 35/65. Example with f_96543_ = 400:
        // leftPanelW = 370*35/100 = 129, rightPanelX = 10+129+10 = 149, rightPanelW = 400-149-10 =
        // 241.
        leftPanelW = (f_96543_ - 30) * 35 / 100;
        rightPanelX = leftPanelX + leftPanelW + 10;
        rightPanelW = f_96543_ - rightPanelX - 10;
        panelY = HEADER_HEIGHT + 10;
        // Example with f_96544_ = 300: panelY = 60 and panelH = 300-60-10 = 230, or 154 when the
        // guide is shown.
        panelH = f_96544_ - panelY - 10 - (showGuide ? GUIDE_HEIGHT : 0);

        // Search box
        int headerY = 6;
        // Placed at HEADER_HEIGHT - 18 with height 14, so it ends 4 px above the header's bottom
        // accent line; the filter buttons use the same Y.
        searchBox = new EditBox(this.f_96547_, leftPanelX + 2, HEADER_HEIGHT - 18, leftPanelW - 4, 14, Component.m_237113_("Buscar..."));
        searchBox.m_94199_(50);
        searchBox.m_94182_(true);
        // Restores the previous query when the layout is rebuilt; this runs before the responder
        // is attached, so the restore does not trigger applyFilters.
        searchBox.m_94144_(searchQuery);
        searchBox.m_257771_(Component.m_237113_("§7🔍 Buscar jugador..."));
        // Every text change reapplies the filters immediately, which also resets the list scroll.
        searchBox.m_94151_(text -> {
            searchQuery = text;
            applyFilters();
        });
        this.m_142416_(searchBox);

        // Status filter buttons
        int filterX = rightPanelX;
        int btnW = 50;
        int btnGap = 4;
        // Each filter button only sets activeFilter and reapplies; the status strings must match
        // those returned by getSessionStatus.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Todos"), b -> {
            activeFilter = "ALL"; applyFilters();
        }).m_252987_(filterX, HEADER_HEIGHT - 18, btnW, 14).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("§aOK"), b -> {
            activeFilter = "CLEAN"; applyFilters();
        }).m_252987_(filterX + btnW + btnGap, HEADER_HEIGHT - 18, 30, 14).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("§e!!" ), b -> {
            activeFilter = "WARN"; applyFilters();
        }).m_252987_(filterX + btnW + btnGap + 34, HEADER_HEIGHT - 18, 30, 14).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("§cXX"), b -> {
            activeFilter = "DANGER"; applyFilters();
        }).m_252987_(filterX + btnW + btnGap + 68, HEADER_HEIGHT - 18, 30, 14).m_253136_());

        // Action buttons in header
        int actionBtnW = 76;
        // Right-aligned column of three 14 px buttons at Y 6, 22 and 38, all inside the 50 px
        // header.
        int actionBtnX = f_96543_ - actionBtnW - 6;

        this.m_142416_(Button.m_253074_(Component.m_237113_("⟳ Actualizar"), btn -> {
            // Only requests a new list; the screen changes when receiveSessionList delivers the
            // reply.
            NetworkHandler.CHANNEL.sendToServer(new SessionListRequestPacket());
        }).m_252987_(actionBtnX, headerY, actionBtnW, 14).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("📖 Guía"), btn -> {
            showGuide = !showGuide;
            // Re-running init recomputes panelH for the new guide state, rebuilds every widget and
            // sends another session list request.
            m_232761_(); // re-init layout
        }).m_252987_(actionBtnX, headerY + 16, actionBtnW, 14).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("✕ Cerrar"), btn -> {
            this.m_7379_();
        }).m_252987_(actionBtnX, headerY + 32, actionBtnW, 14).m_253136_());

        // Request session list from server
        NetworkHandler.CHANNEL.sendToServer(new SessionListRequestPacket());
    }

    // ─── Filtering ──────────────────────────────────────────────────────

    private void applyFilters() {
        // A new list is built each time rather than cleared in place.
        filteredSessions = new ArrayList<>();
        for (SessionSummary session : allSessions) {
            // Text search
            if (!searchQuery.isEmpty()) {
                // Case-insensitive substring match on the player name using Locale.ROOT, so "ste"
                // matches "Steve".
                if (!session.playerName.toLowerCase(Locale.ROOT).contains(searchQuery.toLowerCase(Locale.ROOT))) {
                    continue;
                }
            }

            // Status filter
            String status = getSessionStatus(session);
            // "ALL" skips the status check; any other value must equal the session's computed
            // status exactly.
            if (!"ALL".equals(activeFilter) && !activeFilter.equals(status)) {
                continue;
            }

            filteredSessions.add(session);
        }
        // Resets to the top so the offset can never point past the end of a shorter filtered list.
        scrollOffsetSessions = 0;
    }

    private String getSessionStatus(SessionSummary session) {
        // Checks run in priority order: any blocked command gives DANGER even if other counts are
        // high; otherwise more than 5 creative items or more than 50 modified blocks gives WARN.
        // Example: 5 items and 50 blocks is still CLEAN, 6 items is WARN.
        if (session.blockedCommands > 0) return "DANGER";
        if (session.creativeItems > 5 || session.blocksModified > 50) return "WARN";
        return "CLEAN";
    }

    private int getStatusColor(String status) {
        // Any string other than DANGER or WARN, including CLEAN, maps to the clean color.
        switch (status) {
            case "DANGER": return COLOR_STATUS_DANGER;
            case "WARN":   return COLOR_STATUS_WARN;
            default:       return COLOR_STATUS_CLEAN;
        }
    }

    // ─── Rendering ──────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        hoveredTooltip = null;

        // Full dark overlay
        g.m_280509_(0, 0, f_96543_, f_96544_, COLOR_BG_DARK);

        // Header bar
        renderHeader(g, mouseX, mouseY);

        // Left panel: session list
        renderSessionList(g, mouseX, mouseY);

        // Right panel: detail + timeline
        renderSessionDetail(g, mouseX, mouseY);

        // Icon guide (if visible)
        if (showGuide) {
            renderGuide(g);
        }

        // The base render runs after the panels so the buttons and search box draw on top of them;
        // the tooltip is drawn after it so it covers the widgets too.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // Tooltips
        if (hoveredTooltip != null) {
            int tw = f_96547_.m_92895_(hoveredTooltip) + 8;
            // Shifts the tooltip left when it would overflow: with f_96543_ = 400 and tw = 120, a
            // mouse at X 350 puts it at min(360, 276) = 276.
            int tx = Math.min(tooltipX + 10, f_96543_ - tw - 4);
            int ty = tooltipY - 12;
            g.m_280509_(tx - 2, ty - 2, tx + tw + 2, ty + 12, 0xEE1A1A28);
            drawBorder(g, tx - 2, ty - 2, tx + tw + 2, ty + 12, COLOR_ACCENT_DIM);
            g.m_280056_(f_96547_, hoveredTooltip, tx + 4, ty + 1, COLOR_ACCENT, false);
        }
    }

    private void renderHeader(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280509_(0, 0, f_96543_, HEADER_HEIGHT, COLOR_BG_HEADER);
        drawHLine(g, 0, f_96543_, HEADER_HEIGHT - 1, COLOR_ACCENT);

        g.m_280056_(f_96547_, "§6§l⚙ [INDL] EMERGENCY OP", 8, 6, COLOR_ACCENT, false);
        g.m_280056_(f_96547_, "§7Admin Audit Panel §8v1.1.0", 8, 18, COLOR_TEXT_DIM, false);

        // Session count with filter info
        String count = "§7" + filteredSessions.size() + " sesiones";
        // The filter name is appended only when it is narrowing the list.
        if (!"ALL".equals(activeFilter)) {
            count += " §8| §7Filtro: " + activeFilter;
        }
        g.m_280056_(f_96547_, count, leftPanelW + 20, 6, COLOR_TEXT_DIM, false);
    }

    private void renderGuide(GuiGraphics g) {
        // Fills the GUIDE_HEIGHT strip that m_7856_ left free below the panels.
        int y = f_96544_ - GUIDE_HEIGHT;
        g.m_280509_(0, y, f_96543_, f_96544_, COLOR_BG_HEADER);
        drawHLine(g, 0, f_96543_, y, COLOR_ACCENT);
        y += 4;
        g.m_280488_(f_96547_, "§6§l📖 GUÍA DE ICONOS — AUDIT LOG", 8, y, COLOR_ACCENT);
        y += 14;

        // Twelve entries laid out in four columns of three rows each.
        int colW = f_96543_ / 4;
        String[][] items = {
            {"▶", "§a", "Inicio sesión"},
            {"■", "§c", "Fin sesión"},
            {"🎮", "§d", "Cambio gamemode"},
            {"🔧", "§b", "Comando ejecutado"},
            {"🚫", "§4", "Comando bloqueado"},
            {"⚠", "§e", "Alerta"},
            {"⛏", "§7", "Bloque roto"},
            {"🧱", "§7", "Bloque colocado"},
            {"📦", "§e", "Item de creativo"},
            {"📂", "§6", "Contenedor abierto"},
            {"📥", "§2", "Item añadido"},
            {"📤", "§c", "Item sacado"}
        };

        for (int i = 0; i < items.length; i++) {
            // Column-major order: entry i = 7 goes to column 2, row 1, i.e. X = 8 + 2*colW and Y =
            // y + 14.
            int col = i / 3;
            int row = i % 3;
            int lx = 8 + col * colW;
            int ly = y + row * 14;
            g.m_280056_(f_96547_, items[i][1] + items[i][0] + " §f" + items[i][2], lx, ly, COLOR_TEXT, false);
        }

        // Separator line
        int barY = y + 3 * 14 + 2;
        // Draws one accent bar under each of the four columns, each 12 px shorter than the column
        // so the bars stay separate.
        for (int col = 0; col < 4; col++) {
            int lx = 8 + col * colW;
            g.m_280509_(lx, barY, lx + colW - 12, barY + 1, COLOR_ACCENT);
        }
    }

    // ─── Left Panel: Session List ───────────────────────────────────────

    private void renderSessionList(GuiGraphics g, int mouseX, int mouseY) {
        // Panel background
        g.m_280509_(leftPanelX, panelY, leftPanelX + leftPanelW, panelY + panelH, COLOR_BG_PANEL);
        drawBorder(g, leftPanelX, panelY, leftPanelX + leftPanelW, panelY + panelH, COLOR_BORDER);

        g.m_280056_(f_96547_, "§6Sesiones", leftPanelX + 6, panelY + 4, COLOR_ACCENT, false);
        drawHLine(g, leftPanelX + 4, leftPanelX + leftPanelW - 4, panelY + 16, COLOR_BORDER);

        // With nothing to show, the scissor and scrollbar steps are skipped entirely.
        if (filteredSessions.isEmpty()) {
            g.m_280056_(f_96547_, "§7Sin sesiones", leftPanelX + 6, panelY + 24, COLOR_TEXT_DIM, false);
            return;
        }

        int y = panelY + 20;
        // Counts only whole rows below the 20 px title area. Example: panelH = 230 gives
        // (230-24)/42 = 4 rows.
        int maxVisible = (panelH - 24) / SESSION_ITEM_HEIGHT;
        int start = scrollOffsetSessions;
        int end = Math.min(start + maxVisible, filteredSessions.size());

        // Scissor
        g.m_280588_(leftPanelX + 1, panelY + 18, leftPanelX + leftPanelW - 1, panelY + panelH - 1);

        for (int i = start; i < end; i++) {
            SessionSummary session = filteredSessions.get(i);
            // Compared by object identity, so the highlight shows only for the exact
            // SessionSummary instance that was clicked.
            boolean isSelected = (selectedSession == session);
            boolean isHovered = mouseX >= leftPanelX && mouseX < leftPanelX + leftPanelW
                    && mouseY >= y && mouseY < y + SESSION_ITEM_HEIGHT;

            renderSessionItem(g, session, leftPanelX + 4, y, leftPanelW - 8, isSelected, isHovered);
            y += SESSION_ITEM_HEIGHT;
        }

        g.m_280618_();

        // Scrollbar
        if (filteredSessions.size() > maxVisible) {
            // Drawn only when rows overflow; the bar sits inside the panel's right edge over the
            // same range the rows use.
            drawScrollbar(g, leftPanelX + leftPanelW - 4, panelY + 20, panelH - 24,
                    scrollOffsetSessions, filteredSessions.size(), maxVisible);
        }
    }

    private void renderSessionItem(GuiGraphics g, SessionSummary session, int x, int y, int w, boolean selected, boolean hovered) {
        // Selection wins over hover; the low alpha bytes (0x44, 0x22) keep the row backgrounds
        // translucent.
        int bgColor = selected ? 0x44D4A017 : (hovered ? 0x22FFFFFF : 0x22000000);
        g.m_280509_(x, y, x + w, y + SESSION_ITEM_HEIGHT - 2, bgColor);

        // Status indicator strip
        String status = getSessionStatus(session);
        int statusColor = getStatusColor(status);
        // A 3 px strip on the row's left edge in the color of getSessionStatus.
        g.m_280509_(x, y, x + 3, y + SESSION_ITEM_HEIGHT - 2, statusColor);

        // Player name
        g.m_280056_(f_96547_, "§f" + session.playerName, x + 8, y + 3, COLOR_TEXT, false);

        // Date & Duration
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
        // SimpleDateFormat formats startTime, an epoch millisecond value, in the JVM's default
        // time zone.
        String date = sdf.format(new Date(session.startTime));
        g.m_280056_(f_96547_, "§7" + date + " §8| §7" + session.durationMinutes + " min", x + 8, y + 14, COLOR_TEXT_DIM, false);

        // Stats compact
        StringBuilder stats = new StringBuilder();
        stats.append("§b").append(session.commands).append(" cmd");
        // Zero counts are left out so the row stays short; the command count is always shown.
        if (session.blockedCommands > 0) {
            stats.append(" §c").append(session.blockedCommands).append(" bloq");
        }
        if (session.blocksModified > 0) {
            stats.append(" §7").append(session.blocksModified).append(" bloq");
        }
        if (session.creativeItems > 0) {
            stats.append(" §e").append(session.creativeItems).append(" items");
        }
        g.m_280056_(f_96547_, stats.toString(), x + 8, y + 25, COLOR_TEXT_DIM, false);
    }

    // ─── Right Panel: Session Detail + Timeline ─────────────────────────

    private void renderSessionDetail(GuiGraphics g, int mouseX, int mouseY) {
        // Panel background
        g.m_280509_(rightPanelX, panelY, rightPanelX + rightPanelW, panelY + panelH, COLOR_BG_PANEL);
        drawBorder(g, rightPanelX, panelY, rightPanelX + rightPanelW, panelY + panelH, COLOR_BORDER);

        // With no selection, only a centered hint is drawn and the rest of the panel is skipped.
        if (selectedSession == null) {
            String msg = "§7Selecciona una sesión para ver detalles";
            // The width is measured with the § formatting codes removed (each § plus the character
            // after it), so the centering uses only visible text.
            int msgW = f_96547_.m_92895_(msg.replaceAll("§.", ""));
            g.m_280056_(f_96547_, msg, rightPanelX + (rightPanelW - msgW) / 2, panelY + panelH / 2 - 4, COLOR_TEXT_DIM, false);
            return;
        }

        int x = rightPanelX + PANEL_PADDING;
        int y = panelY + 4;
        int contentW = rightPanelW - PANEL_PADDING * 2;

        // Header: Player name
        g.m_280056_(f_96547_, "§6§l" + selectedSession.playerName, x, y, COLOR_ACCENT, false);
        y += 12;

        // Session info
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        g.m_280056_(f_96547_, "§7Inicio: §f" + sdf.format(new Date(selectedSession.startTime)), x, y, COLOR_TEXT, false);
        y += 10;
        g.m_280056_(f_96547_, "§7Duración: §f" + selectedSession.durationMinutes + " min §8| §7Acciones: §f" + selectedSession.totalActions, x, y, COLOR_TEXT, false);
        y += 12;

        drawHLine(g, x, x + contentW, y, COLOR_BORDER);
        y += 4;

        // Stats row
        g.m_280056_(f_96547_, "§bComandos: " + selectedSession.commands, x, y, COLOR_CYAN, false);
        g.m_280056_(f_96547_, "§cBloqueados: " + selectedSession.blockedCommands, x + 100, y, COLOR_RED, false);
        y += 10;
        g.m_280056_(f_96547_, "§7Bloques: " + selectedSession.blocksModified, x, y, COLOR_TEXT_DIM, false);
        g.m_280056_(f_96547_, "§eItems creativos: " + selectedSession.creativeItems, x + 100, y, COLOR_YELLOW, false);
        y += 14;

        drawHLine(g, x, x + contentW, y, COLOR_BORDER);
        y += 4;

        // Timeline header
        g.m_280056_(f_96547_, "§6Timeline", x, y, COLOR_ACCENT, false);
        g.m_280056_(f_96547_, "§8Click en entrada con posición → TP", x + 60, y, COLOR_TEXT_DARK, false);
        y += 12;

        // Detail not received yet
        if (sessionDetail == null) {
            // Shown between a click on a session and the arrival of its detail reply, since the
            // click clears sessionDetail.
            g.m_280056_(f_96547_, "§7Cargando timeline...", x, y, COLOR_TEXT_DIM, false);
            return;
        }

        // Timeline entries
        timelineTop = y;
        int timelineBottom = panelY + panelH - 4;

        // Scissor for timeline
        g.m_280588_(rightPanelX + 1, timelineTop, rightPanelX + rightPanelW - 1, timelineBottom);

        List<TimelineEntry> timeline = sessionDetail.getTimeline();
        // Whole rows that fit between timelineTop and the panel bottom, at 14 px each.
        int maxVisibleTimeline = (timelineBottom - timelineTop) / TIMELINE_ITEM_HEIGHT;
        int tStart = scrollOffsetTimeline;
        // One extra row is drawn so a partly visible last row still fills the bottom edge; the
        // scissor clips it.
        int tEnd = Math.min(tStart + maxVisibleTimeline + 1, timeline.size());

        for (int i = tStart; i < tEnd; i++) {
            TimelineEntry entry = timeline.get(i);
            // Rows are positioned relative to the first visible entry, so entry tStart always sits
            // at timelineTop.
            int entryY = timelineTop + (i - tStart) * TIMELINE_ITEM_HEIGHT;

            // Row hover
            boolean isHoveredEntry = mouseX >= rightPanelX && mouseX < rightPanelX + rightPanelW
                    && mouseY >= entryY && mouseY < entryY + TIMELINE_ITEM_HEIGHT;

            // Only entries with a non-empty position are highlighted and get a tooltip, matching
            // the rows the click handler will teleport to.
            if (isHoveredEntry && !entry.position.isEmpty()) {
                g.m_280509_(rightPanelX + 2, entryY, rightPanelX + rightPanelW - 2, entryY + TIMELINE_ITEM_HEIGHT, 0x22D4A017);
                hoveredTooltip = "§6Click → TP a " + entry.position;
                tooltipX = mouseX;
                tooltipY = mouseY;
            }

            // Timestamp
            g.m_280056_(f_96547_, "§8" + entry.getFormattedTimestamp(), x, entryY + 2, COLOR_TEXT_DARK, false);

            // Icon
            g.m_280056_(f_96547_, entry.getIcon(), x + 42, entryY + 2, entry.getColor(), false);

            // Details text (truncated)
            String detail = entry.details;
            // Leaves room for the timestamp and icon columns that start at x and x + 42; the
            // detail text starts at x + 54.
            int maxDetailW = contentW - 58;
            if (f_96547_.m_92895_(detail) > maxDetailW) {
                // Drops one trailing character at a time until the text plus "..." fits, but never
                // below 5 characters, so very narrow panels can still overflow.
                while (f_96547_.m_92895_(detail + "...") > maxDetailW && detail.length() > 5) {
                    detail = detail.substring(0, detail.length() - 1);
                }
                detail += "...";
            }
            g.m_280056_(f_96547_, detail, x + 54, entryY + 2, entry.getColor(), false);
        }

        g.m_280618_();

        // Timeline scrollbar
        if (timeline.size() > maxVisibleTimeline) {
            // The bar spans the timeline area only, not the session header above it.
            drawScrollbar(g, rightPanelX + rightPanelW - 4, timelineTop,
                    timelineBottom - timelineTop, scrollOffsetTimeline, timeline.size(), maxVisibleTimeline);
        }
    }

    // ─── Input Handling ─────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Click on session list
        if (mouseX >= leftPanelX && mouseX < leftPanelX + leftPanelW
                && mouseY >= panelY + 20 && mouseY < panelY + panelH) {
            // Rows start 20 px below panelY, past the "Sesiones" title, matching where
            // renderSessionList draws them.
            int relativeY = (int) mouseY - (panelY + 20);
            // Example: a click 100 px into the rows with offset 3 selects index 3 + 100/42 = 5.
            int index = scrollOffsetSessions + relativeY / SESSION_ITEM_HEIGHT;
            if (index >= 0 && index < filteredSessions.size()) {
                selectedSession = filteredSessions.get(index);
                // Clears the old detail and timeline scroll before the request so the panel shows
                // the loading text instead of the previous session's timeline.
                sessionDetail = null;
                scrollOffsetTimeline = 0;
                NetworkHandler.CHANNEL.sendToServer(
                    new SessionDetailRequestPacket(selectedSession.playerUUID, selectedSession.startTime));
            }
        }

        // Click on timeline entry → TP
        if (mouseX >= rightPanelX && mouseX < rightPanelX + rightPanelW
                && mouseY >= timelineTop && mouseY < panelY + panelH
                && sessionDetail != null) {
            // Maps the click with the timelineTop from the last rendered frame, using the same 14
            // px rows and scroll offset as renderSessionDetail.
            int relativeY = (int) mouseY - timelineTop;
            int index = scrollOffsetTimeline + relativeY / TIMELINE_ITEM_HEIGHT;
            List<TimelineEntry> timeline = sessionDetail.getTimeline();
            if (index >= 0 && index < timeline.size()) {
                TimelineEntry clicked = timeline.get(index);
                // Entries without a position are ignored, so clicking them sends nothing.
                if (!clicked.position.isEmpty()) {
                    NetworkHandler.CHANNEL.sendToServer(new TeleportRequestPacket(clicked.position));
                }
            }
        }

        // The base handler is still called after either panel handles the click, so buttons and
        // the search box keep receiving clicks.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scroll sessions
        if (mouseX >= leftPanelX && mouseX < leftPanelX + leftPanelW
                && mouseY >= panelY && mouseY < panelY + panelH) {
            // Uses the same visible-row formula as renderSessionList. Example: 10 sessions and 4
            // visible rows allow offsets 0 to 6.
            int maxVisible = (panelH - 24) / SESSION_ITEM_HEIGHT;
            int maxScroll = Math.max(0, filteredSessions.size() - maxVisible);
            // Positive delta subtracts, moving toward the top; the result is clamped into
            // 0..maxScroll.
            scrollOffsetSessions = Math.max(0, Math.min(maxScroll, scrollOffsetSessions - (int) delta));
            return true;
        }

        // Scroll timeline
        if (mouseX >= rightPanelX && mouseX < rightPanelX + rightPanelW
                && mouseY >= panelY && mouseY < panelY + panelH
                && sessionDetail != null) {
            // Recomputes the timeline bounds the same way renderSessionDetail does, using the
            // timelineTop from the last frame.
            int timelineBottom = panelY + panelH - 4;
            int maxVisibleTimeline = (timelineBottom - timelineTop) / TIMELINE_ITEM_HEIGHT;
            int maxScroll = Math.max(0, sessionDetail.getTimeline().size() - maxVisibleTimeline);
            scrollOffsetTimeline = Math.max(0, Math.min(maxScroll, scrollOffsetTimeline - (int) delta));
            return true;
        }

        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7043_() {
        return false; // Allow game tick while open
    }

    // ─── Rendering Helpers ──────────────────────────────────────────────

    private void drawHLine(GuiGraphics g, int x1, int x2, int y, int color) {
        // A 1 px tall filled rectangle from x1 to x2.
        g.m_280509_(x1, y, x2, y + 1, color);
    }

    private void drawBorder(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        // All four edges are drawn inside the rectangle, so the border never extends past x2 or
        // y2.
        g.m_280509_(x1, y1, x2, y1 + 1, color);
        g.m_280509_(x1, y2 - 1, x2, y2, color);
        g.m_280509_(x1, y1, x1 + 1, y2, color);
        g.m_280509_(x2 - 1, y1, x2, y2, color);
    }

    private void drawScrollbar(GuiGraphics g, int x, int y, int height, int scrollOffset, int totalItems, int visibleItems) {
        // Thumb size follows the visible fraction with a 10 px minimum. Example: height 206, 10
        // items, 4 visible: thumbH = 82, and offset 3 (ratio 3/6) puts the thumb 62 px down.
        if (totalItems <= visibleItems) return;
        g.m_280509_(x, y, x + 3, y + height, 0x22FFFFFF);
        float ratio = (float) visibleItems / totalItems;
        int thumbH = Math.max(10, (int)(height * ratio));
        float scrollRatio = (float) scrollOffset / (totalItems - visibleItems);
        int thumbY = y + (int)((height - thumbH) * scrollRatio);
        g.m_280509_(x, thumbY, x + 3, thumbY + thumbH, COLOR_ACCENT_DIM);
    }
}
