/*
 * An underlined text label on a PrivacyForm that takes focus on the first traversal into it and
 * drops focus on traversal out. Each change repaints the item and calls owner.updateCommands(), so
 * the form can adjust its commands by reading isFocused(). The item's size is fixed at
 * construction: the given width, and two font lines of height.
 */
package unnamed;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class FocusLabelItem
extends CustomItem
{
    private PrivacyForm owner;
    private Font font;
    private String text;
    private int contentWidth;
    private int contentHeight;
    
    private boolean focused;

    public final boolean isFocused()
    {
        return focused;
    }

    //-----------------------------------------------------------------------

    protected FocusLabelItem(PrivacyForm owner, String s, int width)
    {
        super(null);

        this.owner = owner;
        
        this.text = s;

        Font defaultFont = Font.getDefaultFont();
        // Keeps the default face and size, with plain style plus underline.
        this.font = Font.getFont(defaultFont.getFace(), Font.STYLE_PLAIN | Font.STYLE_UNDERLINED, defaultFont.getSize());

        this.contentWidth = width;
        // The height is twice the font's line height, so a 16-pixel font gives 32. Only one line
        // of text is drawn, so the second line is empty space.
        this.contentHeight = font.getHeight() << 1;
    }

    //-----------------------------------------------------------------------

    protected final int getMinContentHeight()
    {        
        return contentHeight;
    }

    //-----------------------------------------------------------------------

    protected final int getMinContentWidth()
    {        
        return contentWidth;
    }

    protected final int getPrefContentHeight(int j)
    {        
        return contentHeight;
    }

    protected final int getPrefContentWidth(int j)
    {        
        return contentWidth;
    }

    protected final void paint(Graphics g, int width, int height)
    {
        if (focused)
        {
            // When focused, the highlight covers just the text's width and one line, not the whole
            // item.
            int focusWidth = font.stringWidth(text);
            g.setColor(RadioControl.getThemeColor(3));
            g.fillRect(0, 0, focusWidth, font.getHeight());
            g.setColor(RadioControl.getThemeColor(5));
        }
        else
        {
            // A fixed text colour is used when unfocused; when focused, theme colours are used
            // instead.
            g.setColor(0x44a51c);
        }

        g.setFont(font);
        g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    //-----------------------------------------------------------------------

    protected final boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout)
    {
        // Returning true on the first entry keeps focus on this item. A later call returns false,
        // so the platform moves focus on to the next item.
        if (!this.focused)
        {
            this.focused = true;
            repaint();
            owner.updateCommands();
            return true;
        }
        else
        {
            return false;
        }
    }

    //-----------------------------------------------------------------------

    protected final void traverseOut()
    {
        this.focused = false;
        repaint();
        owner.updateCommands();
    }
}
