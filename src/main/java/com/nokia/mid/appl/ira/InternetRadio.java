/*
 * Runs the radio as a MIDlet. The constructor stores the instance, gets the Display, initializes
 * RadioControl and registers for display state changes. startApp then picks the first screen from
 * that result: an error alert when initialization failed, otherwise the privacy form until Clock
 * reports acceptance, and after that RadioControl screen 0. goToBackground and openOvi both reset
 * RadioControl and XmlParser, release Texts and run the garbage collector before leaving the
 * screen; openOvi also records a report and passes a launch URL to the platform. exit closes the
 * log before notifying the platform.
 */
package com.nokia.mid.appl.ira;

import com.nokia.mid.ui.lcdui.DisplayStateListener;
import com.nokia.mid.ui.lcdui.LCDUIUtils;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.Clock;
import unnamed.LogWriter;
import unnamed.PrivacyForm;
import unnamed.RadioControl;
import unnamed.ReportWriter;
import unnamed.Station;
import unnamed.StationGroup;
import unnamed.TrackInfo;
import unnamed.XmlParser;

public class InternetRadio extends MIDlet implements
        DisplayStateListener, CommandListener {

    private Display display;
    /**
     * Set once from RadioControl.initialize() in the constructor; startApp chooses between the
     * error alert and the normal screens from it.
     */
    private boolean initialized; // == true when initialized
    private Command exitCommand;
    /**
     * Assigned in the constructor, so it refers to the most recently constructed MIDlet and is
     * null before that.
     */
    public static InternetRadio instance;


    public InternetRadio() {
        instance = this;

        display = Display.getDisplay(this);

        initialized = RadioControl.initialize();

        // A failed registration is logged and ignored, so construction still completes.
        try {
            LCDUIUtils.setDisplayStateListener(display, this);
        } catch (Exception e) {
            LogWriter.logMessage("InternetRadio.java: InternetRadio(): Exception :" + e.toString());
            e.printStackTrace();
        }
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        if (!initialized) {
            // Created only on the failure path. commandAction exits on any command, so this single
            // command on a modal alert is the only way out.
            exitCommand = new Command(Texts.get(4), Command.EXIT, 0);
            Alert alert = new Alert("", Texts.get(3), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            alert.addCommand(exitCommand);
            alert.setCommandListener(this);
            display.setCurrent(alert);
        } else {
            if (!Clock.isPrivacyAccepted(true)) {
                PrivacyForm form0 = new PrivacyForm();
                display.setCurrent(form0);
            } else {
                RadioControl.showScreen(0);
            }
        }
        LogWriter.logMessage("InternetRadio.java: startApp(): startApp ok!");
    }

    /**
     * Each return to the foreground shows screen 0, whatever screen was shown before.
     */
    public void displayActive(Display d) {
        LogWriter.logMessage("InternetRadio.java: displayActive() Goto foreground.");
        RadioControl.showScreen(0);
    }

//显示准备切换到background 
    public void displayInactive(Display d) {
        LogWriter.logMessage("InternetRadio.java: displayInactive() Radio go to background.");
    }

    /**
     * Resources are released first, then a null current displayable takes the MIDlet off screen
     * while it keeps running.
     */
    public final void goToBackground() {
        LogWriter.logMessage("IInternetRadio.java: background() TotalMemory is:" + Runtime.getRuntime().totalMemory());
        // return to background
        RadioControl.resetState();
        XmlParser.reset();
        Texts.release(); // release resources
        System.gc();
        LogWriter.logMessage("InternetRadio.java: background()  Goto background.");
        LCDUIUtils.setCurrent(display, null, null);
        LogWriter.logMessage("InternetRadio.java: background() FreeMemory is:" + Runtime.getRuntime().freeMemory());
    }

    public final void openOvi(TrackInfo track) {
        LogWriter.logMessage("IInternetRadio.java: background() TotalMemory is:" + Runtime.getRuntime().totalMemory());
        RadioControl.resetState();
        XmlParser.reset();
        Texts.release(); // release resources
        System.gc();
        LogWriter.logMessage("InternetRadio.java: background() FreeMemory is:" + Runtime.getRuntime().freeMemory());
        // The report group carries the track's sid as subtitle, one station whose url is the
        // network code and whose name is the network ID, the current timestamp as title, and
        // "find" as description.
        StationGroup sg = new StationGroup();
        sg.setSubtitle(track.getSid());
        Station station = new Station();
        station.setUrl(RadioConfig.mobileNetworkCode);
        station.setName(System.getProperty("com.nokia.mid.networkID"));
        sg.setStations(station);
        sg.setTitle(Clock.timestamp());
        sg.setDescription("find");
        ReportWriter.recordNmsEventReport(sg);
        StringBuffer url = null;
        // While playing, the URL has no relaunch part and the MIDlet only leaves the screen, so
        // playback goes on. Otherwise the URL names this MIDlet's own name and vendor from its
        // application properties, and the MIDlet exits afterwards.
        if (RadioControl.isPlaying) {
            url = new StringBuffer("localapp://jam/launch?midlet-name=OviMusic;midlet-vendor=Nokia;");
            url.append("redirect=?q=");
            url.append(Clock.encode(track.getName()));
            url.append("&artist=");
            url.append(Clock.encode(track.getArtist()));
        } else {
            url = new StringBuffer("localapp://jam/launch?midlet-name=OviMusic;midlet-vendor=Nokia;relaunch=");
            url.append(getAppProperty("MIDlet-Name"));
            url.append("&");
            url.append(getAppProperty("MIDlet-Vendor"));
            url.append(";redirect=?q=");
            url.append(Clock.encode(track.getName()));
            url.append("&artist=");
            url.append(Clock.encode(track.getArtist()));
        }

        LogWriter.logMessage("InternetRadio.java: openOvi(SongInformation song): " + url.toString());
        // If the platform cannot handle the URL, the exception is only printed and the code still
        // goes on to background or exit.
        try {
            platformRequest(url.toString());
        } catch (ConnectionNotFoundException cnfe) {
            cnfe.printStackTrace();
        }
        LogWriter.logMessage("InternetRadio.java: openOvi(SongInformation song): frist tobackground.");
        if (RadioControl.isPlaying) {
            LCDUIUtils.setCurrent(display, null, null);
        } else {
            exit();
        }
        LogWriter.logMessage("InternetRadio.java: openOvi(SongInformation song): frist tobackground finished.");
    }

    /**
     * The log is closed before the platform is told that the MIDlet is destroyed; destroyApp does
     * nothing here.
     */
    public final void exit() {
        LogWriter.closeLog();
        destroyApp(false);
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
        exit();
    }
}
