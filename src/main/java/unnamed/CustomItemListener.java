package unnamed;

import javax.microedition.lcdui.CustomItem;

/**
 * Listener for the selection of a custom item, implemented by MainScreen.
 */
public interface CustomItemListener {
    /**
     * Called when item is selected.
     * @param item the item that was selected
     */
    void onItemSelected(CustomItem item);
}
