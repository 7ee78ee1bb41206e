/*
 * Lists the folders a favourite preset can be moved into, and carries out the move. update() fills
 * the form with ChannelItems: a root entry when the app is unlocked or inside a subfolder, and one
 * "-"-prefixed entry for each subfolder of RadioConfig.directories[3] except the one now open.
 * Choosing an entry, through the move command or onItemSelected, reaches commandAction(Command,
 * Item). In locked mode it writes the selected preset's packet into the target folder, deletes it
 * from the current FavouriteForm and, if that preset is playing, rebuilds the playing list with
 * addSessionsFromDir. Otherwise it passes the folder name to RadioControl.moveFileToFolder. Most
 * shared state lives in RadioControl statics.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import org.xml.sax.SAXException;

import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.Texts;

public final class FolderSelectForm
extends VisibilityForm
implements CustomItemListener, CommandListener, ItemCommandListener
{
    private Command moveCommand;
    private Command backCommand;

    /**
     * Its label is a single non-breaking space, so it shows no visible text; the constructor adds
     * it only on devices with pointer events.
     */
    private Command spacerCommand = new Command(
                "\u00a0", Command.OK, 0);

    public FolderSelectForm()
    {
        setTitle (Texts.get(33));

        backCommand = new Command
            (Texts.get(1),
             Command.CANCEL, 0);

        if (RadioControl.hasPointerEvents)
        {
            addCommand(spacerCommand);
        }
        // moveCommand is not added to the form itself. It becomes each entry's default command on
        // devices without pointer events, and touch selections reach the same code through
        // onItemSelected.
        moveCommand = new Command(Texts.get(11), Command.ITEM, 1);

        addCommand(backCommand);
        setCommandListener(this);
    }

    //-----------------------------------------------------------------------

    public final void update()
    {
        FileConnection root = null;
        FileConnection fc = null;

        String temp;

        // Width is read once, so every entry gets the same width.
        int width = getWidth();       

        // When present, the root entry always sits at index 0. commandAction relies on that index
        // to tell it apart from folder entries.
        if ((!RadioControl.isLocked) || RadioControl.inSubFolder)
        {
            ChannelItem item = new ChannelItem(this, width);
            item.setContent(Texts.get(27), null, null);
            
            if (!RadioControl.hasPointerEvents)
            {
                item.setDefaultCommand(moveCommand);
            }

            item.setItemCommandListener(this);
            append(item);
        }
        
        Enumeration files = null;

        try
        {
           
            // On an IOException the display goes back to RadioControl.currentForm with a message,
            // and files stays null, so no folder entries are added.
            root = (FileConnection) Connector.open(RadioConfig.directories[3]);
     
            if (root.exists())
            {
                files = root.list();
            }
        }
        catch (IOException ioe)
        {
            RadioControl.clearScreen(7);
            RadioControl.display.setCurrent(RadioControl.currentForm);//переходим


            RadioControl.notifierHolder.showMessage("delete failed, this file may be opened");
        }
        finally
        {
            if (root != null)
            {
                try
                {
                    root.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }


        if (files != null)
        {
            while (files.hasMoreElements())
            {
                String fileName = (String) files.nextElement();
                LogWriter.logMessage("selectForm item name = " +fileName );
                // FileConnection.list() returns directory names ending in '/', so dropping the
                // last character gives the bare name: "Rock/" becomes "Rock".
                String favFolderName = fileName.substring(0,fileName.length()-1);


                // Skip the folder that is currently open
                if ((RadioControl.subFolderName == null) || !RadioControl.subFolderName.equals(favFolderName))
                {
                    try
                    {
                        // Each entry is reopened by name, so plain files can be filtered out with
                        // isDirectory().
                        fc = (FileConnection) Connector.open(RadioConfig.directories[3] + favFolderName);
                        if (fc.exists() && fc.isDirectory())
                        {


                            ChannelItem item = new ChannelItem(this, width);
                            // The "-" prefix marks a folder entry; commandAction strips it again
                            // with substring(1).
                            temp = "-" + favFolderName;
                            item.setContent(temp, null, null);
                            if (!RadioControl.hasPointerEvents)
                            {
								item.setDefaultCommand(moveCommand);
							}

                            item.setItemCommandListener(this);
                            append(item);
                        }
                    }
                    catch (Exception e)
                    {
                        // A folder that cannot be opened is skipped, and the loop goes on.
                        e.printStackTrace();
                    }
                    finally
                    {
                        if (fc != null)
                        {
                            try
                            {
                                fc.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            // Resetting fc means a failed open in the next iteration does not
                            // close this connection a second time.
                            fc = null;
                        }
                    }
                }
            }
        }
    }

    //-----------------------------------------------------------------------

    public final void commandAction (Command c, Displayable d)
    {
        if (c == backCommand)
        {
            RadioControl.clearScreen(7);//черим экран


            RadioControl.display.setCurrent(RadioControl.currentForm);//переходим
        }
    }

    //-----------------------------------------------------------------------

    public final void commandAction (Command c, Item i)
    {
        if (c == moveCommand)
        {
            ChannelItem item = null;

            String itemDestinationFolderName = null;
            String currentPackURL = null;
            ChannelInfo preset = null;

            int size = size();
            int currentItemTo = -1;
            // Finds the chosen item's position in the form; that position decides whether it is
            // the root entry.
            for (int ii = 0; ii < size; ii++)
            {
                if (i == get(ii))
                {
                    currentItemTo = ii;
                    break;
                }
            }

            int currentFrom = currentItemTo;


            // In locked mode the move is done here; in unlocked mode it is handed to RadioControl.
            if (RadioControl.isLocked)
            {
                LogWriter.logMessage("moveFileToFolder...");

                item = (ChannelItem) get (currentFrom);
                itemDestinationFolderName = item.getLabel();

                int lenth = itemDestinationFolderName.length();

                // Strips the "-" prefix, so "-Rock" becomes "Rock". Only the root entry at index 0
                // inside a subfolder has no prefix and keeps its label.
                if ((!RadioControl.inSubFolder) || (currentFrom > 0))
                {
                    itemDestinationFolderName = itemDestinationFolderName.substring(1, lenth);
                }

                FileConnection fromDirFile = null;

                DataOutputStream dos = null;
                String currentPack = null;
                boolean failed = false;
                try
                {
                    if (RadioControl.currentForm instanceof FavouriteForm)
                    {
                        currentPack = FavouriteForm.readSelectedPreset();
                    }
                    // Without a packet the method returns at once. The finally block still runs,
                    // but the display is not switched back and no reload happens.
                    if (currentPack == null)
                    {
                        return;
                    }

                    // Cleared before parsing, because a set DataCache.stopped makes a handler such
                    // as AdXmlHandler abort with a SAXException.
                    DataCache.stopped = false;

                    try
                    {
                        // Only the first station of the packet is used. If parsing fails, preset
                        // stays null and the file is still moved.
                        Vector stations = XmlParser.parseStations(currentPack);

                        if (!stations.isEmpty())
                        {
                            preset = (ChannelInfo) stations.elementAt(0);
                        }
                    }
                    catch (SAXException sax)
                    {
                        LogWriter.logMessage("move station sax exception " + sax.getMessage());
                    }

                    // The root entry was chosen from inside a subfolder, so the target is the
                    // favourites root itself. A null folder name stands for the root in the later
                    // updateFolderCount and addPresetToFavourite calls.
                    if (itemDestinationFolderName.equals(Texts.get(27)) && RadioControl.inSubFolder && (currentFrom == 0))
                    {
                        currentPackURL = RadioConfig.directories[3] + RadioControl.moveFileName;
                        itemDestinationFolderName = null;
                    }
                    else
                    {
                        // For folder "Rock" and moveFileName "p1", this gives directories[3] +
                        // "Rock/p1".
                        currentPackURL = RadioConfig.directories[3] + itemDestinationFolderName + "/"+RadioControl.moveFileName;



                    }

                    fromDirFile = (FileConnection)Connector.open(currentPackURL);

                    // If a file with that name already exists, the move stops: a titled message is
                    // shown, and nothing is written or deleted.
                    if (fromDirFile.exists())
                    {
                        RadioControl.clearScreen(7);//очищаем
                        RadioControl.showScreen(6);
                        RadioControl.notifierHolder.showTitledMessage(Texts.get(58), this.getTitle());
                        fromDirFile.close();
                        return;

                    }

                    // create() makes an empty file. The packet is then written as one writeUTF
                    // string, the same format addSessionsFromDir reads back with readUTF.
                    fromDirFile.create();

                    dos = fromDirFile.openDataOutputStream();
                    dos.writeUTF(currentPack);
                    dos.flush();
                    dos.close();

                    // dos and fromDirFile are nulled after closing, so the finally block does not
                    // close them again.
                    dos = null;
                    String tempFileString = fromDirFile.getPath();
                    fromDirFile.close();
                    fromDirFile = null;

                   
                    if (RadioControl.currentForm instanceof FavouriteForm)
                    {
                        FavouriteForm favouriteForm = (FavouriteForm) RadioControl.currentForm;
                        // The source is deleted only after the copy is fully written, so an
                        // IOException before this point leaves the original in place.
                        favouriteForm.deleteStation();
                        favouriteForm.updateFolderCount(itemDestinationFolderName);
                       
                    }

                    LogWriter.logMessage("Control.playInFavourite = "+RadioControl.playingFromFavourite);

                    if (preset != null)
                    {
                        RadioControl.addPresetToFavourite(preset, itemDestinationFolderName);
                    }

                    // The playing list is rebuilt only when playback comes from favourites and the
                    // playing folder is the one now open: both at the root, or both with the same
                    // name.
                    if (RadioControl.playingFromFavourite &&
                            (((RadioControl.favouriteFolderName == null) && (RadioControl.subFolderName == null)) ||
                             ((RadioControl.favouriteFolderName != null) && (RadioControl.favouriteFolderName.equals (RadioControl.subFolderName)))))
                    {
                        LogWriter.logMessage("move preset");

                        if (preset == null)
                        {
                            LogWriter.logMessage("preset = null");
                        }
                        else if (preset.getName().equals(RadioControl.currentStation.getName()))
                        {
                            Vector temp = new Vector();

                            String packString = "file://" +tempFileString;

                            LogWriter.logMessage("Move to url = "+packString);

                            // newIndex is the playing station's position in temp, or -1 if no
                            // station matched.
                            int newIndex = addSessionsFromDir(packString, temp);

                            LogWriter.logMessage("newIndex = "+ newIndex);
                            LogWriter.logMessage("Vector size  = "+ temp.size());

                            RadioControl.updateFavouriteList(temp, newIndex);
                            RadioControl.favouriteFolderName = itemDestinationFolderName;
                        }

                    }

                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                    failed = true;
                }
                finally
                {
                    try
                    {
                        if (fromDirFile != null)
                        {
                            fromDirFile.close();
                        }

                        if (dos != null)
                        {
                            dos.close();
                        }
                    }
                    catch (IOException ioe)
                    {
                        ioe.printStackTrace();
                    }
                }

                // This code is reached after success or after an IOException, but not after the
                // early returns. It shows the current form again, refreshes its now-playing index
                // and contents, and then warns if the write failed.
                RadioControl.clearScreen(7);//очищаем

                RadioControl.display.setCurrent(RadioControl.currentForm);//переходим

                if (RadioControl.currentForm instanceof FavouriteForm)
                {
                    FavouriteForm favouriteForm = (FavouriteForm) RadioControl.currentForm;
                    favouriteForm.updateNowPlayingIndex();
                    favouriteForm.reload();
                }

                if (failed)
                {
                    RadioControl.notifierHolder.showWarning("Error while save data.");
                }
            }
            else
            {
                item = (ChannelItem) get (currentFrom);

                String name = null;

                // In unlocked mode the root entry is always at index 0, so a null name means the
                // root.
                if (currentFrom != 0)
                {
                    name = item.getLabel();
                }

                RadioControl.moveFileToFolder(name);
                return;
            }
        }
    }

    //-----------------------------------------------------------------------

    private static int addSessionsFromDir(String url, Vector sessions)
    {
        // Reads each plain file in the folder at url as a writeUTF packet, parses it, and appends
        // the packet's first station to sessions. It returns the index in sessions of the station
        // named like RadioControl.currentStation, or -1. Files holding A, B (playing) and C give
        // sessions [A, B, C] and a result of 1. Any exception ends the scan early and keeps what
        // was already collected.
        int result = -1;
        FileConnection fc = null;

        try
        {
            fc = (FileConnection) Connector.open(url);
            if (fc.exists())
            {
                // Collect the presets of the folder and find the index of the one now playing
                Enumeration e = fc.list();

                String newDirFileName;
                String newFileString;
                FileConnection newDirFile = null;

                DataInputStream dis = null;

                int index = -1;

                while (e.hasMoreElements())
                {
                    newDirFileName = (String) e.nextElement();
                    LogWriter.logMessage("newDirFileName = "+ newDirFileName);
                    // A directory URL from FileConnection ends with '/', so entry names can be
                    // appended directly.
                    newFileString = fc.getURL() + newDirFileName;

                    newDirFile = (FileConnection) Connector.open(newFileString);

                    if (newDirFile.exists() && !newDirFile.isDirectory())
                    {
                        index++;
                        LogWriter.logMessage("begin to open dataInputStream:"  + newDirFile.getURL());

                        dis = newDirFile.openDataInputStream();

                        String packString = dis.readUTF();

                        dis.close();
                        newDirFile.close();
                        newDirFile = null;

                        Vector sessionV = null;


                        if (packString != null)
                        {
                            try
                            {
                                sessionV = XmlParser.parseStations(packString);
                            }
                            catch (SAXException saxe)
                            {
                                saxe.printStackTrace();
                            }

                            if (sessionV != null && !sessionV.isEmpty())
                            {
                                ChannelInfo info = (ChannelInfo) sessionV.elementAt(0);

                                if (info.getName().equals(RadioControl.currentStation.getName()))
                                {
                                    // The index is taken before addElement, so it equals the new
                                    // element's position. A later station with the same name
                                    // overwrites it, so the last match wins.
                                    result = sessions.size();
                                }
                                sessions.addElement(info);
                            }
                        }
                    }

                    // This closes the entry when it was a directory; plain files were already
                    // closed and nulled above.
                    if (newDirFile != null)
                    {
                        newDirFile.close();
                    }
                }
            }
            else
            {
                LogWriter.logMessage("dir not exists" );
            }
        }
        catch (Exception e)
        {
            LogWriter.logMessage(e.getMessage());
        }
        finally
        {
            if (fc != null)
            {
                try
                {
                    fc.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                fc = null;
            }
        }

        return result;

    }

    //-----------------------------------------------------------------------

    public final void onShown()
    {
        // Make sure we set the current item
        if (size() > 0)
        {
            // Focus starts on the first entry, which is the root entry when one is shown.
            RadioControl.display.setCurrentItem(get(0));
        }
    }

    //-----------------------------------------------------------------------

    public final void onItemSelected (CustomItem ci)
    {
        // Touch selection runs the same path as the move command.
        commandAction(moveCommand, ci);
    }
}
