/*
 * The colour palettes the store can be shown in. Each theme carries its stored id, its English and
 * Vietnamese names, whether it is dark, and one colour per role; the screen, the cards and the
 * theme picker read the roles by these names. OBSIDIAN is the default.
 */
package app.store;

import android.graphics.drawable.GradientDrawable;

public enum AppTheme {
    OBSIDIAN("obsidian", "Obsidian", "Hắc thạch", true,
            0xFF0D0F14, 0xFF171A21, 0xFF262B36, 0xFF13161C, 0xFF2A2F3A,
            0xFFF3F4F6, 0xFFA3A9B5, 0xFF6B7280, 0xFF8B5CF6, 0xFFFFFFFF,
            0xFF059669, 0xFFFFFFFF),
    OCEAN("ocean", "Ocean", "Đại dương", true,
            0xFF0A1622, 0xFF102233, 0xFF1B3550, 0xFF0D1C2A, 0xFF1F3B55,
            0xFFE6F1FA, 0xFF9DB4C8, 0xFF627D95, 0xFF38BDF8, 0xFF04263A,
            0xFF14B8A6, 0xFF042F2E),
    FOREST("forest", "Forest", "Rừng xanh", true,
            0xFF0C140F, 0xFF142019, 0xFF203328, 0xFF101A14, 0xFF24382B,
            0xFFECF5EE, 0xFFA3BBA9, 0xFF6A8571, 0xFF4ADE80, 0xFF052E16,
            0xFF22C55E, 0xFF052E16),
    DAYLIGHT("daylight", "Daylight", "Ban ngày", false,
            0xFFF5F6F8, 0xFFFFFFFF, 0xFFE8ECF3, 0xFFF9FAFB, 0xFFD8DDE5,
            0xFF111827, 0xFF4B5563, 0xFF8A93A0, 0xFF2563EB, 0xFFFFFFFF,
            0xFF047857, 0xFFFFFFFF),
    SAKURA("sakura", "Sakura", "Hoa anh đào", false,
            0xFFFFF5F7, 0xFFFFFFFF, 0xFFFCE4EC, 0xFFFFFAFB, 0xFFF3CFDA,
            0xFF2A1A20, 0xFF6B4A56, 0xFF9C7C88, 0xFFDB2777, 0xFFFFFFFF,
            0xFFBE185D, 0xFFFFFFFF);

    /** Stored in the "store_theme" preference. */
    public final String id;
    public final String nameEn;
    public final String nameVi;
    public final boolean isDark;
    /** Screen and status bar; also the theme's preview swatch. */
    public final int background;
    /** Bars, boxes, cards under focus and outlined buttons. */
    public final int surface;
    /** Focused or selected controls. */
    public final int surfaceFocused;
    /** App cards without focus. */
    public final int card;
    public final int border;
    public final int textPrimary;
    public final int textSecondary;
    public final int textMuted;
    public final int accent;
    /** Text on an accent fill. */
    public final int onAccent;
    /** The Get button of an app that is not installed. */
    public final int downloadButton;
    public final int downloadButtonText;

    AppTheme(String id, String nameEn, String nameVi, boolean isDark,
             int background, int surface, int surfaceFocused, int card, int border,
             int textPrimary, int textSecondary, int textMuted, int accent, int onAccent,
             int downloadButton, int downloadButtonText) {
        this.id = id;
        this.nameEn = nameEn;
        this.nameVi = nameVi;
        this.isDark = isDark;
        this.background = background;
        this.surface = surface;
        this.surfaceFocused = surfaceFocused;
        this.card = card;
        this.border = border;
        this.textPrimary = textPrimary;
        this.textSecondary = textSecondary;
        this.textMuted = textMuted;
        this.accent = accent;
        this.onAccent = onAccent;
        this.downloadButton = downloadButton;
        this.downloadButtonText = downloadButtonText;
    }

    /**
     * A rounded rectangle filled with fill; radius and strokeWidth are in dp. A null stroke or a
     * width of 0 draws no border.
     */
    public static GradientDrawable createBackground(int fill, Integer stroke, float radius, float strokeWidth, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fill);
        drawable.setCornerRadius(radius * density);
        if (stroke != null && strokeWidth > 0f) {
            drawable.setStroke(Math.max(1, (int) (strokeWidth * density)), stroke);
        }
        return drawable;
    }
}
