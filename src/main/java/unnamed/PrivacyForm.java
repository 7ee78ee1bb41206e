/*
 * Shows the privacy notice, made of text paragraphs, links to the privacy policy and service
 * terms, and accept and exit commands. On devices with pointer events, the links are hyperlink
 * StringItems, each with its own default command handled by commandAction(Command, Item). On other
 * devices, they are FocusLabelItem entries that share one openLinkCommand handled by the form's
 * listener, which checks which entry has focus. updateCommands swaps that command with a
 * placeholder as focus changes. Link targets come from application properties, and a missing
 * property makes the link do nothing.
 */
package unnamed;

import com.nokia.mid.appl.ira.InternetRadio;
import com.nokia.mid.appl.ira.Texts;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

public final class PrivacyForm extends Form implements CommandListener, ItemCommandListener {

    private javax.microedition.lcdui.Command acceptCommand;
    private javax.microedition.lcdui.Command exitCommand;
    private javax.microedition.lcdui.StringItem privacyLink;
    private javax.microedition.lcdui.StringItem termsLink;
    private javax.microedition.lcdui.Command privacyLinkCommand;
    private javax.microedition.lcdui.Command termsLinkCommand;
    /**
     * Its label is a non-breaking space, so it fills an OK soft-key slot with a visually empty
     * label when no link can be opened.
     */
    private javax.microedition.lcdui.Command blankCommand = new javax.microedition.lcdui.Command("\u00a0", Command.OK, 0);
    private FocusLabelItem privacyItem;
    private FocusLabelItem termsItem;
    private javax.microedition.lcdui.Command openLinkCommand;

    public PrivacyForm() {
        super(Texts.get(29));
        acceptCommand = new javax.microedition.lcdui.Command(Texts.get(78), javax.microedition.lcdui.Command.SCREEN, 1);
        exitCommand = new javax.microedition.lcdui.Command(Texts.get(79), javax.microedition.lcdui.Command.EXIT, 0);
        append(Texts.get(61));
        append("\n\t\n");
        append(Texts.get(62));
        append("\n\t\n");
        append(Texts.get(63));
        append("\n\t\n");
        append(Texts.get(64));
        append("\n\t\n");
        append(Texts.get(65));
        append("\n\t\n");
        append(Texts.get(66));
        append("\n\t\n");
        if (RadioControl.hasPointerEvents) {
            privacyLink = new javax.microedition.lcdui.StringItem(null, Texts.get(67), javax.microedition.lcdui.Item.HYPERLINK);
            termsLink = new javax.microedition.lcdui.StringItem(null, Texts.get(68), javax.microedition.lcdui.Item.HYPERLINK);
            append(privacyLink);
            append("\n\t\n");
            append(termsLink);
            // Each link gets its own command object with the same label, so the item listener
            // tells them apart by identity.
            privacyLinkCommand = new javax.microedition.lcdui.Command(Texts.get(14), javax.microedition.lcdui.Command.OK, 0);
            termsLinkCommand = new javax.microedition.lcdui.Command(Texts.get(14), javax.microedition.lcdui.Command.OK, 0);
            privacyLink.setDefaultCommand(privacyLinkCommand);
            termsLink.setDefaultCommand(termsLinkCommand);
            privacyLink.setItemCommandListener(this);
            termsLink.setItemCommandListener(this);
            append("\n\t\n");
        } else {
            privacyItem = new FocusLabelItem(this, Texts.get(67), getWidth());
            termsItem = new FocusLabelItem(this, Texts.get(68), getWidth());
            // Created here but added to the form only by updateCommands, when a link entry has
            // focus.
            openLinkCommand = new javax.microedition.lcdui.Command(Texts.get(14), javax.microedition.lcdui.Command.OK, 0);
            append(privacyItem);
            append(termsItem);
        }
        append(Texts.get(69));
        addCommand(acceptCommand);
        addCommand(exitCommand);
        setCommandListener(this);
        // Pointer devices keep the placeholder permanently; other devices start with whichever
        // command updateCommands picks for the current focus.
        if (RadioControl.hasPointerEvents) {
            addCommand(blankCommand);
        } else {
            updateCommands();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        String privacyPolicyUrl;
        if (command == acceptCommand) {
            // Accepting clears the pending privacy flag, then shows screen 0 if no form has been
            // shown yet, or else returns to RadioControl.currentScreen.
            Clock.setPrivacyPending(false);
            if (RadioControl.currentForm == null) {
                RadioControl.showScreen(0);
                return;
            }
            RadioControl.showScreen(RadioControl.currentScreen);
            return;
        }
        if (command == exitCommand) {
            RadioControl.saveVolumeAndClose();
        } else if (command == openLinkCommand) {
            if (privacyItem.isFocused()) {
                privacyPolicyUrl = InternetRadio.instance.getAppProperty("IRA_Nokia_Privacy_Policy_URL");
                // When the property is absent, nothing happens and the form stays on screen.
                if (privacyPolicyUrl != null) {
                    RadioControl.sendPlatformRequest(privacyPolicyUrl);
                }
            } else if (termsItem.isFocused()) {
                String termsUrl = InternetRadio.instance.getAppProperty("IRA_Ovi_Service_Terms_URL");
                if (termsUrl != null) {
                    RadioControl.sendPlatformRequest(termsUrl);
                }
            }
        }
    }

    /**
     * Fires only in the pointer layout, where each hyperlink carries its own default command.
     */
    public void commandAction(Command c, Item item) {
        String privacyPolicyUrl;
        if (c == privacyLinkCommand) {
            privacyPolicyUrl = InternetRadio.instance.getAppProperty("IRA_Nokia_Privacy_Policy_URL");
            if (privacyPolicyUrl != null) {
                RadioControl.sendPlatformRequest(privacyPolicyUrl);
            }
        } else if (c == termsLinkCommand) {
            String termsUrl = InternetRadio.instance.getAppProperty("IRA_Ovi_Service_Terms_URL");
            if (termsUrl != null) {
                RadioControl.sendPlatformRequest(termsUrl);
            }
        }
    }

    public void updateCommands() {
        // Does nothing on pointer devices or before both focus items exist. addCommand of a
        // command already present and removeCommand of an absent one are both no-ops in LCDUI, so
        // repeated calls are harmless.
        if (!RadioControl.hasPointerEvents && this.privacyItem != null && this.termsItem != null) {
            if (this.privacyItem.isFocused() || this.termsItem.isFocused()) {
                this.addCommand(openLinkCommand);
                this.removeCommand(blankCommand);
            } else {
                this.addCommand(blankCommand);
                this.removeCommand(openLinkCommand);
            }
        }
    }
}
