/*
 * Downloads a station preset named by RadioControl.pendingFileName, parses it into stations, saves
 * the raw text to a file under RadioConfig.directories[3] (inside a category sub-folder when one
 * is given), and adds the first parsed station to favourites. Each failure shows or logs an error,
 * clears screen 7 when a folder selection form exists, and restores the display if the stop flag
 * is set. Every exit path calls RadioControl.clearMoveThread(null). After a successful save, the
 * add-to-favourites commands are removed from the current form once favourites are full.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.xml.sax.SAXException;

import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.Texts;

final class PresetSaver implements Runnable
{

        /**
         * Folder path whose first character is dropped to form the category, for example "/Jazz"
         * gives "Jazz"; null means no category.
         */
        private final String subPath;

        PresetSaver(String subPath)
        {
            this.subPath = subPath;
        }

        public void run()
        {
            String presetData;
            
            try {
                // Any exception during the download shows an error message and ends the run.
                presetData = DataCache.loadRaw(RadioControl.channelPresetUrl, RadioControl.pendingFileName);
            } catch (Exception ex) {
                RadioControl.notifierHolder.showMessage(Texts.get(16));
                if (RadioControl.folderSelectForm != null)
                {
                    RadioControl.clearScreen(7);
                }
                if (DataCache.stopped)
                {
                    RadioControl.notifierHolder.restoreDisplay();
                }
                RadioControl.clearMoveThread(null);
                return;
            }
            // A null result is only logged; unlike the other failures, no message is shown.
            if (presetData == null)
            {
                LogWriter.logError("presetData was not getted");
                if (RadioControl.folderSelectForm != null)
                {
                    RadioControl.clearScreen(7);
                }
                if (DataCache.stopped)
                {
                    RadioControl.notifierHolder.restoreDisplay();
                }
                RadioControl.clearMoveThread(null);
                return;
            }
            Vector presetList = null;
            try
            {
                presetList = XmlParser.parseStations(presetData);
            } catch (SAXException ex)
            {
                LogWriter.logError(ex.getMessage());
            }
            catch (IOException ex)
            {              
                LogWriter.logError(ex.getMessage());
            }
            if (presetList == null || presetList.isEmpty())
            {
                LogWriter.logError("presetData info was error");
                RadioControl.notifierHolder.showMessage(Texts.get(16));
                if (RadioControl.folderSelectForm != null)
                {
                    RadioControl.clearScreen(7);
                }
                if (DataCache.stopped)
                {
                    RadioControl.notifierHolder.restoreDisplay();
                }
                RadioControl.clearMoveThread(null);
                return;
            }
            // A stop requested during download or parsing aborts here, before any file is created.
            if (DataCache.stopped)
            {
                RadioControl.notifierHolder.restoreDisplay();
                RadioControl.clearMoveThread(null);
                return;
            }

            String cat = null;
            // The list is known to be non-empty here, and only its first station is added to
            // favourites.
            ChannelInfo channel = (ChannelInfo) presetList.elementAt(0);

            String fileName;
            // Without a sub-path, cat stays null and the favourite is added with no category.
            if (subPath != null)
            {
                int length = subPath.length();
                cat = subPath.substring(1, length);
                fileName = RadioConfig.directories[3] + cat
                        + "/" + RadioControl.pendingFileName;
            } else
            {
                fileName = RadioConfig.directories[3] + RadioControl.pendingFileName;
            }
            FileConnection fc = null;
            DataOutputStream output = null;
            try {
                fc = (FileConnection) Connector.open(fileName);
                // An existing file is never overwritten. fc is set to null after closing so that
                // the finally block, which still runs on this return, does not close it again.
                if (fc.exists()) {
                    RadioControl.notifierHolder.showMessage(Texts.get(58));
                    if (RadioControl.folderSelectForm != null) {
                        RadioControl.clearScreen(7);
                    }
                    if (DataCache.stopped) {
                        RadioControl.notifierHolder.restoreDisplay();
                    }
                    fc.close();
                    fc = null;
                    RadioControl.clearMoveThread(null);
                    return;
                }
                fc.create();
                output = fc.openDataOutputStream();
                // writeUTF prefixes a two-byte length and is limited to 65535 encoded bytes;
                // longer data throws UTFDataFormatException, an IOException that is handled below.
                output.writeUTF(presetData);
                output.flush();
                
                // The favourite is added only after the file has been written and flushed.
                RadioControl.addPresetToFavourite(channel, cat);
                if (RadioControl.folderSelectForm != null) {
                    RadioControl.clearScreen(7);
                    RadioControl.display.setCurrent(RadioControl.currentForm);
                }
                RadioControl.notifierHolder.showMessage(Texts.get(60));
                // Re-evaluated after the add, so the command that just succeeded can be withdrawn
                // when it filled the list.
                RadioControl.favouritesFull = Clock.isFavouritesFull();
                if (RadioControl.favouritesFull) {
                    if (RadioControl.currentForm instanceof StationListForm) {
                        ((StationListForm) RadioControl.currentForm).removeFavoriteCommands();
                    } else if (RadioControl.currentForm instanceof PlayerForm) {
                        ((PlayerForm) RadioControl.currentForm).hideAddFavourite();
                    }
                }
            } catch (IOException e) {
                RadioControl.display.setCurrent(RadioControl.currentForm);
                RadioControl.notifierHolder.showWarning("Error while save data.");
                if (DataCache.stopped) {
                    RadioControl.notifierHolder.restoreDisplay();
                }
                LogWriter.logError(e.getMessage());
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception ex) {
                        LogWriter.logError("Fail to close outputStream: " + RadioConfig.directories[3] + RadioControl.pendingFileName);
                    }
                }
                if (fc != null) {

                    try {
                        fc.close();
                    } catch (Exception e) {
                        LogWriter.logError("Writing failed to close file:  " + RadioConfig.directories[3] + RadioControl.pendingFileName);
                    }
                }
                if (DataCache.stopped)
                {
                    RadioControl.notifierHolder.restoreDisplay();
                }
                RadioControl.clearMoveThread(null);
            }
            if (DataCache.stopped)
            {
                RadioControl.notifierHolder.restoreDisplay();
            }
        }
    }
