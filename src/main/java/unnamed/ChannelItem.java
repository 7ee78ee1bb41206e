/*
 * Draws one station or channel row as a fixed-size MIDP CustomItem: a title line, a subtitle line
 * and an optional icon, laid out left-to-right or right-to-left as RadioConfig.leftToRight says.
 * setContent fills the labels and the text width that paint truncates against. Focus comes from
 * key traversal or a pointer press, and a release with little vertical travel reports the row to
 * its listener as selected. A quick-search match in the title is shaded.
 */
package unnamed;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.appl.ira.Texts;
import com.nokia.mid.appl.ira.RadioConfig;

/**
 * Custom list item used to show station and channel rows.
 */
public final class ChannelItem extends CustomItem {
    /**
     * Built by the first item constructed, at that item's width and 60 pixels high, then shared by
     * every later row whatever its width.
     */
    public static Image background;
    private int width;
    private int height;
    private String label;
    private String subLabel;
    /**
     * Titles go in the first 32 pixels and subtitles in the 26 below; the two baseline fields are
     * top y values, because the strings use the TOP anchor. Example: a 16-pixel title font gives
     * (32 - 16) / 2 = 8, and a 14-pixel subtitle font gives 32 + (26 - 14) / 2 = 38. These
     * initializers read earlier fields, so their order must be kept.
     */
    private int itemHeight = 32;
    private int textRowHeight = 26;
    private int titleHeight = RadioConfig.titleFont.getHeight();
    private int subTitleHeight = RadioConfig.subtitleFont.getHeight();
    private int titleBaseline = (this.itemHeight - this.titleHeight) / 2;
    private int subTitleBaseline = this.itemHeight + (this.textRowHeight - this.subTitleHeight) / 2;
    private int padding = 3;
    private Image icon;
    private int textWidth;
    private boolean focused;
    private boolean pressed;
    private CustomItemListener owner;
    private int pressY = 0;

    protected ChannelItem(CustomItemListener owner, int width) {
        super(null);
        this.owner = owner;
        this.width = width;
        if(RadioControl.hasPointerEvents) {
            // Rows are 60 pixels high on pointer devices and 61 pixels high otherwise.
            this.height = 60;
        } else {
            this.height = 61;
        }

        LogWriter.logMessage("setup direct_touch");
        if(background == null) {
            // Filled with theme color 3 and then passed through Clock.applyAlpha with a fixed
            // value.
            background = Image.createImage(width, 60);
            Graphics graphics = background.getGraphics();
            graphics.setColor(RadioControl.getThemeColor(3));
            graphics.fillRect(0, 0, width, 60);
            background = Clock.applyAlpha(-872415232, background);
        }

    }

    public final boolean isPressed() {
        return this.pressed;
    }

    public final void setPressed(boolean pressed) {
        this.pressed = pressed;
        this.repaint();
    }

    /**
     * Null labels become empty strings, so paint never truncates null. The text width leaves 6
     * pixels without an icon and 66 with one, for example 234 or 174 on a 240-pixel row; setLabel
     * and setSubLabel do not recompute it.
     */
    public final void setContent(String label, String subLabel, Image icon) {
        this.label =  label == null ? "" : label;
        this.subLabel = subLabel == null ?"" : subLabel;
        this.icon = icon;
        if(icon == null) {
            this.textWidth = this.width - 6;
        } else {
            this.textWidth = this.width - 66;
        }

    }

    /**
     * Marks the row focused and returns false, which tells the form the item does no internal
     * traversal.
     */
    protected final boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect) {
        this.focused = true;
        return false;
    }

    protected final void traverseOut() {
        LogWriter.logMessage(new StringBuffer().append("traverseOut()...").append(this.label).toString());
        this.focused = false;
    }

    protected final void paint(Graphics graphics, int w, int h) {
        // Key focus draws the shared background and uses theme color 5; on pointer devices the
        // background is never drawn. A pressed row overrides the text color with a fixed value.
        if(this.focused && !RadioControl.hasPointerEvents ) {
            graphics.drawImage(background, 0, 0, 20);
            graphics.setColor(RadioControl.getThemeColor(5));
        } else {
            graphics.setColor(RadioControl.getThemeColor(2));
        }

        if(this.pressed) {
            graphics.setColor(4498716);
        }

        graphics.setFont(RadioConfig.titleFont);
        // Matching runs on this truncated text, so a search term cut off by truncation is not
        // shaded.
        String text = Clock.truncate(this.label, this.textWidth, RadioConfig.titleFont);

        // highlight the part of the title that matches the search term
        boolean highlight = false;
        Object part = null;
        Font font = graphics.getFont();
        int highlightX = 0;
        int top = this.titleBaseline;
        int highlightWidth = 0;
        int fontHeight = font.getHeight();
        if(RadioControl.isQuickSearch && RadioControl.isQuickSearch && (RadioControl.quickSearchFilter != null)) {
            // The match ignores case. highlightX is the prefix width plus the text's left edge:
            // padding in left-to-right mode, or width - padding - text width when the text is
            // right-aligned. Example: "Rock FM" with filter "fm" and a 30-pixel "Rock " gives 3 +
            // 30 = 33.
            int index = text.toLowerCase().indexOf(RadioControl.quickSearchFilter.toLowerCase());
            if(-1 != index) {
                part = text.substring(0, index);
                highlightX = font.stringWidth((String)part) + (RadioConfig.leftToRight ? this.padding : this.width - this.padding - font.stringWidth(text));
                part = text.substring(index, index + RadioControl.quickSearchFilter.length());
                highlightWidth = font.stringWidth((String)part);
                highlight = true;
            }
        }
        if(highlight) {
            // The shade is filled before the title is drawn, so the text stays on top, and the
            // previous color is restored for the title.
            int color = graphics.getColor();
            graphics.setColor(16771077);
            graphics.fillRect(highlightX, top, highlightWidth, fontHeight);
            graphics.setColor(color);
        }

        if(RadioConfig.leftToRight) {
            graphics.drawString(text, this.padding, this.titleBaseline, 20);
        } else {
            graphics.drawString(text, this.width - this.padding, this.titleBaseline, 24);
        }

        // The subtitle is indented by padding << 1, which is 6 pixels. A pressed row shows text 36
        // in angle brackets instead of subLabel; in right-to-left mode the closing bracket is
        // truncated together with the text.
        graphics.setFont(RadioConfig.subtitleFont);
        if(this.pressed) {
            if(RadioConfig.leftToRight) {
                graphics.drawString(new StringBuffer().append("<").append(Clock.truncate(Texts.get(36), this.textWidth, RadioConfig.subtitleFont)).append(">").toString(), this.padding << 1, this.subTitleBaseline, 20);
            } else {
                graphics.drawString(new StringBuffer().append("<").append(Clock.truncate(new StringBuffer().append(Texts.get(36)).append(">").toString(), this.textWidth, RadioConfig.subtitleFont)).toString(), this.width - (this.padding << 1), this.subTitleBaseline, 24);
            }
        } else if(RadioConfig.leftToRight) {
            graphics.drawString(Clock.truncate(this.subLabel, this.textWidth, RadioConfig.subtitleFont), this.padding << 1, this.subTitleBaseline, 20);
        } else {
            graphics.drawString(Clock.truncate(this.subLabel, this.textWidth, RadioConfig.subtitleFont), this.width - (this.padding << 1), this.subTitleBaseline, 24);
        }

        // The icon sits 8 pixels from the top, at width - 56 in left-to-right mode and at x 10
        // otherwise.
        if(this.icon != null) {
            if(RadioConfig.leftToRight) {
                graphics.drawImage(this.icon, this.width - 56, 8, 20);
            } else {
                graphics.drawImage(this.icon, 10, 8, 20);
            }
        }

        //AGGIUNTA GRAFICA PER TOUCCH
        if (RadioControl.hasPointerEvents) {
            // Two one-pixel lines fill the bottom two rows of the item as a separator.
            graphics.setColor(0xCC, 0xCC, 0xCC);
            graphics.drawLine(0, this.height-2, width, this.height-2);
            graphics.setColor(0xFF, 0xFF, 0xFF);
            graphics.drawLine(0, this.height-1, width, this.height-1);
        }
    }

    protected final void pointerPressed(int x, int y) {
        // The press y is kept so pointerReleased can measure vertical travel.
        this.pressY = y;
        LogWriter.logMessage("pointerPressed(int x, int y)");
        focused = true;
        repaint();
        super.pointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
            // Example: pressed at y 10 and released at 25 gives 15, under 30, so onItemSelected
            // fires; released at 50 gives 40, and the row only loses focus.
            int drag_D_Y = Math.abs(y - pressY) ;
            LogWriter.logMessage("pointerReleased(int x, int y) drag_D_Y"+drag_D_Y);
            if (drag_D_Y <30)
            {
                // a short vertical movement counts as a tap, not a scroll
                owner.onItemSelected(this);
            }

        LogWriter.logMessage("pointerReleased");
        this.focused = false;
        this.repaint();
        super.pointerReleased(x, y);
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getSubLabel() {
        return this.subLabel;
    }

    public final void setSubLabel(String subLabel) {
        this.subLabel = subLabel;
    }

    protected final int getMinContentHeight() {
        return this.height;
    }

    protected final int getMinContentWidth() {
        return this.width;
    }

    /**
     * The size is fixed at construction; the width and height passed in are ignored.
     */
    protected final int getPrefContentHeight(int width) {
        return this.height;
    }

    protected final int getPrefContentWidth(int height) {
        return this.width;
    }
}
