/*
 * Draws a radio player screen on a Canvas and turns soft commands, navigation keys and touch into
 * player actions. The screen shows a status line with the station URL or idle text, a clipped song
 * title, a volume bar and three transport buttons: previous, play/stop and next. The constructor
 * lays out seven rectangles in hitRegions, and each rectangle's index doubles as the action id
 * that takeAction switches on. Press handlers set indexCur and pressedIndex, and release handlers
 * run the action. paint reads the same rectangles plus static flags set through setPlaybackState.
 * Static accessors at the end give worker runnables access to shared fields and let them clear the
 * thread references.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.Texts;

/**
 * Implements PlaybackListener for onConfirm, the callback from the data-cost choice shown in
 * takeAction.
 */
public final class PlayerForm extends Canvas implements PlaybackListener,CommandListener {

	private Command playCommand, addFavouriteCommand, favouriteCommand, stationsCommand, recentCommand, settingCommand, exitCommand, backExitCommand, backgroundCommand, oviCommand;

	/**
	 * Fills the OK slot instead of playCommand when RadioControl.restrictedMode is set; its label
	 * is a single non-breaking space and commandAction has no branch for it.
	 */
	private Command emptyCommand = new Command("\u00a0", Command.OK,0);

	/**
	 * True only when the last pressed key was one of the four handled navigation codes;
	 * keyReleased runs takeAction only in that case.
	 */
	private boolean keyHeld;
	/**
	 * Non-null while a worker runs; startPlayback and the favourite command return early if theirs
	 * is set, so at most one of each runs at a time.
	 */
	private Thread playThread, favouriteThread;
	/**
	 * True between showNotify and hideNotify; read through isFormShown.
	 */
	private boolean shown;

	/*
	 * Text to show in status bar when not playing
	 */
	private String idleText;

	/*
	 * Current song title, if available
	 */
	private String songTitle;

	/*
	 * Text to show while scrolling. Consists of
	 * padding and currently playing song title.
	 */
	private String paddedText, scrollText;
	/**
	 * Started at most once by refreshTrack and set back to null through clearScrollThread.
	 */
	private Thread scrollThread;

	private Image backgroundImage, oviIcon, buttonBgImage;

	private Image volumeStartImage,volumeStepImage,volumeEndImage;

	private Image buttonMaskImage;

	private Image playIcon,playDisabledIcon, stopIcon, lastIcon,lastDisabledIcon,nextIcon, nextDisabledIcon;

	/**
	 * -1 when no button is highlighted, otherwise 1, 2 or 3 for previous, play or next; paint
	 * draws the highlight mask over hitRegions index 3+pressedIndex, which is 4 to 6.
	 */
	private int pressedIndex = -1;

	/**
	 * indexCur is both an index into hitRegions and the id passed to takeAction, 0 to 6.
	 */
	private int width, height, indexCur, buttonWidth, buttonHeight;

	/**
	 * Static, so every instance shares them; paint picks enabled or disabled icons from them and
	 * takeAction refuses disabled moves.
	 */
	private static boolean playEnabled, prevEnabled, nextEnabled;

	// these are for ButtonRect
	private Vector hitRegions;

	public PlayerForm() {
		// display sized based on app size
		width = getWidth();
		height = getHeight();

		// Shown in the status line whenever there is no station or playback is not enabled.
		idleText = Texts.get(18);

		/** BEGIN generating menu commands **/
		playCommand = new Command(Texts.get(11), Command.OK, 0);
		addFavouriteCommand = new Command(Texts.get(37), Command.SCREEN, 1);
		favouriteCommand = new Command(Texts.get(43), Command.SCREEN, 2);
		stationsCommand = new Command(Texts.get(54), Command.SCREEN, 3);
		recentCommand = new Command(Texts.get(52), Command.SCREEN, 4);
		settingCommand = new Command(Texts.get(12),Command.SCREEN,5);
		oviCommand = new Command(Texts.get(44),Command.SCREEN,6);
		exitCommand = new Command(Texts.get(42), Command.SCREEN, 9);
		// The two Back commands are not added here; updateExitCommand keeps exactly one of them
		// depending on RadioControl.isPlaying.
		backExitCommand = new Command(Texts.get(0), Command.BACK, 0);
		backgroundCommand = new Command(Texts.get(82), Command.BACK, 0);
		/** END generating menu commands **/

		setCommandListener(this);
		// In restricted mode the play command is never offered, so play can only be reached
		// through the on-screen button.
		if (RadioControl.restrictedMode) {
			addCommand(emptyCommand);
		} else {
			addCommand(playCommand);
		}
		addCommand(favouriteCommand);
		addCommand(stationsCommand);
		addCommand(recentCommand);
		addCommand(settingCommand);
		addCommand(exitCommand);

		// generate images
		try {

			// An IOException here is only printed, and the fields from the failing image onward
			// stay null.
			buttonBgImage = Image.createImage("/icons/button_bg.png");
			buttonMaskImage = Image.createImage("/icons/button_mask.png");
			
			playDisabledIcon = Image.createImage("/icons/playx.png");
			playIcon = Image.createImage("/icons/play.png");
			lastIcon = Image.createImage("/icons/last.png");
			lastDisabledIcon = Image.createImage("/icons/lastx.png");
			nextIcon = Image.createImage("/icons/next.png");
			nextDisabledIcon = Image.createImage("/icons/nextx.png");
			oviIcon = Image.createImage("/icons/ovi_icon.png");
			stopIcon = Image.createImage("/icons/stop.png");
			volumeStartImage = Image.createImage("/icons/volume_a.png");
			volumeStepImage = Image.createImage("/icons/volume_step.png");
			volumeEndImage = Image.createImage("/icons/volume_b.png");
			backgroundImage = Image.createImage("/icons/ir_bg.png");

			// The mask image sets the size of the three button hit rectangles and the area in
			// which the icons are centred.
			buttonWidth = buttonMaskImage.getWidth();
			buttonHeight = buttonMaskImage.getHeight();

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		final PlayerForm dis = this;

		// generate hit regions
		hitRegions = new Vector();
		// status bar 0
		ButtonRect statusBar = new ButtonRect(5, 5, dis.width - 10,RadioConfig.titleFont.getHeight());
		// Region 0 sits at (5,5), is width-10 wide and is one title-font line tall.
		dis.hitRegions.addElement(statusBar);

		// song info 1
		ButtonRect songInfo = new ButtonRect(dis.width-dis.oviIcon.getWidth()-5, 5+(RadioConfig.titleFont.getHeight()+10), dis.oviIcon.getWidth(), dis.oviIcon.getHeight());
		// Region 1 is right-aligned and sized to the ovi icon, one title line plus 10 pixels below
		// the status line; paint also uses its y for the song title.
		dis.hitRegions.addElement(songInfo);

		// volume left button 2
		ButtonRect volumeLeft = new ButtonRect(5,5+(RadioConfig.titleFont.getHeight()+10)+(dis.oviIcon.getHeight()+5-2), 25, 25);
		// Region 2 is 25 by 25; its y is 5+(fontH+10)+(oviH+3), so a 20-pixel font and a 30-pixel
		// icon give 5+30+33 = 68.
		dis.hitRegions.addElement(volumeLeft);
		// volume right button 3
		ButtonRect volumeRight = new ButtonRect(dis.width-25-5, 5+(RadioConfig.titleFont.getHeight()+10)+(dis.oviIcon.getHeight()+5-2), 25, 25);
		// Region 3 mirrors region 2 against the right edge, 30 pixels in from it.
		dis.hitRegions.addElement(volumeRight);

		// previous button 4
		int top = 5 + dis.height - dis.buttonBgImage.getHeight()+(dis.buttonBgImage.getHeight()-dis.buttonHeight)/2;
		// Centres buttons at 1/6, 3/6 and 5/6 of the width; width 240 and buttonWidth 60 give x =
		// 10, 90 and 170.
		int unit = dis.width / 6;
		int t5x = unit - dis.buttonWidth / 2;
		ButtonRect prevRect = new ButtonRect(t5x, top, dis.buttonWidth, dis.buttonHeight);
		dis.hitRegions.addElement(prevRect);

		// play button 5
		int t6x = unit * 3 - dis.buttonWidth / 2;
		ButtonRect playRect = new ButtonRect(t6x, top, dis.buttonWidth, dis.buttonHeight);
		dis.hitRegions.addElement(playRect);

		// next button 6
		int t7x = unit * 5 - dis.buttonWidth / 2;
		ButtonRect nextRect = new ButtonRect(t7x, top, dis.buttonWidth, dis.buttonHeight);
		dis.hitRegions.addElement(nextRect);
	}

	protected final void paint(Graphics graphic) {
		graphic.setColor(RadioControl.getThemeColor(0));
		graphic.fillRect(0, 0, this.getWidth(), this.getHeight());
		graphic.drawImage(backgroundImage,0,0,Graphics.TOP|Graphics.LEFT);

		graphic.setColor(0x000000);
		graphic.setFont(RadioConfig.titleFont);
		// draw statusbar
		ButtonRect statusbar = (ButtonRect) hitRegions.elementAt(0);
		// The URL replaces the idle text only when a station exists and playEnabled is set.
		if (RadioControl.currentStation != null && playEnabled == true) {
			graphic.drawString(Clock.truncate(RadioControl.currentStation.getUrl(), statusbar.getWidth(), RadioConfig.titleFont),statusbar.getX(),statusbar.getY(),Graphics.TOP|Graphics.LEFT);
		} else {
			graphic.drawString(Clock.truncate(idleText, statusbar.getWidth(), RadioConfig.titleFont),statusbar.getX(),statusbar.getY(),Graphics.TOP|Graphics.LEFT);
		}


		// song info part
		ButtonRect volumeBar = (ButtonRect) hitRegions.elementAt(1);
		// Region 1 is read here only for its position; the song line is drawn only when both
		// currentSong and songTitle are set.
		if(RadioControl.currentSong!=null && songTitle!=null){
	    	graphic.setFont(RadioConfig.subtitleFont);

	    	int max_width = width - 5;

	    	if(RadioControl.isOviMusicEnabled && RadioControl.isOviLinkAvailable){
	    		// Narrows the title area so text does not run under the ovi icon drawn at the
	    		// right.
	    		max_width = width - 5 - oviIcon.getWidth();
	    	}

	    	// Saves the caller's clip so it can be restored after the title is clipped to
	    	// max_width.
	    	int cx = graphic.getClipX();
			int cy = graphic.getClipY();
			int cw = graphic.getClipWidth();
			int ch = graphic.getClipHeight();
			graphic.setClip(5, volumeBar.getY(), max_width, RadioConfig.subtitleFont.getHeight());
			graphic.drawString(songTitle,5,volumeBar.getY(),Graphics.TOP|Graphics.LEFT);
			graphic.setClip(cx, cy, cw, ch);
			System.out.println("Xyx:"+songTitle);
	    	if(RadioControl.isOviMusicEnabled && RadioControl.isOviLinkAvailable){
	    		graphic.drawImage(oviIcon, volumeBar.getX(),volumeBar.getY(), Graphics.TOP|Graphics.LEFT);
	    	}
		}

		// draw volume bar
		ButtonRect volumeLeftArrow = (ButtonRect)hitRegions.elementAt(2);

		int volumeImageWidth = volumeStepImage.getWidth();

		// The bar uses fixed coordinates (x 29, y 78), not the hit regions; volume v draws the
		// start image plus v-1 more, with the 8th extra one using the end image, so volume 3 draws
		// start and two steps, and 0 draws nothing.
		if(RadioControl.playerVolume>0){
			graphic.drawImage(volumeStartImage, 29, 54+24, Graphics.TOP|Graphics.LEFT);
			int drawX = 29+volumeStartImage.getWidth();
			for(int i=1; i<RadioControl.playerVolume ;i++){

				if(8!=i){
					graphic.drawImage(volumeStepImage, drawX, 54+24, Graphics.TOP|Graphics.LEFT);
				}else{
					graphic.drawImage(volumeEndImage, drawX, 54+24, Graphics.TOP|Graphics.LEFT);
				}
				drawX = drawX+volumeImageWidth;
			}
		}

		// Button background is anchored to the bottom edge and drawn before the highlight mask and
		// the icons so they stay on top.
		graphic.drawImage(buttonBgImage, 0, height-buttonBgImage.getHeight(), Graphics.TOP|Graphics.LEFT);

		if(pressedIndex!=-1){
			ButtonRect selectetRect = (ButtonRect)hitRegions.elementAt(3+pressedIndex);
			graphic.drawImage(buttonMaskImage, selectetRect.getX(), selectetRect.getY()-4, Graphics.TOP|Graphics.LEFT);
		}

		// One horizontal offset, taken from lastIcon's width, centres all three icons inside the
		// mask width.
		int shift = (buttonMaskImage.getWidth()-lastIcon.getWidth())/2;

		//Last Button
		ButtonRect lastRect = (ButtonRect)hitRegions.elementAt(4);
		if(prevEnabled){
			graphic.drawImage(lastIcon, lastRect.getX()+shift, lastRect.getY(), Graphics.TOP|Graphics.LEFT);
		}else{
			graphic.drawImage(lastDisabledIcon, lastRect.getX()+shift, lastRect.getY(), Graphics.TOP|Graphics.LEFT);
		}

		//Play Pause Button
		ButtonRect playRect = (ButtonRect)hitRegions.elementAt(5);
		// While playing, the stop icon is shown whatever playEnabled says.
		if(RadioControl.isPlaying){
			graphic.drawImage(stopIcon, playRect.getX()+shift, playRect.getY(), Graphics.TOP|Graphics.LEFT);
		}else{
			if(playEnabled){
				graphic.drawImage(playIcon, playRect.getX()+shift, playRect.getY(), Graphics.TOP|Graphics.LEFT);
			}else{
				graphic.drawImage(playDisabledIcon, playRect.getX()+shift, playRect.getY(), Graphics.TOP|Graphics.LEFT);
			}
		}

		//Next Button
		ButtonRect nextRect = (ButtonRect)hitRegions.elementAt(6);
		if(nextEnabled){
			graphic.drawImage(nextIcon, nextRect.getX()+shift, nextRect.getY(), Graphics.TOP|Graphics.LEFT);
		}else{
			graphic.drawImage(nextDisabledIcon, nextRect.getX()+shift, nextRect.getY(), Graphics.TOP|Graphics.LEFT);
		}
	}

	public final void commandAction(Command cmd, Displayable dis) {
		if (cmd == playCommand) {
			// Soft play goes through the same path as the on-screen play button, action id 5.
			takeAction(5);
		} else if(cmd == oviCommand){
			takeAction(1);
		} else if (cmd == addFavouriteCommand) {
			// addFavouriteCommand is added only by showNotify and only when currentStation is
			// non-null.
			RadioControl.addFavourite(RadioControl.currentStation.getName());
			LogWriter.logMessage("PlayerForm.java: commandAction(Command cmd, Displayable dis): addFavourite command");
		} else if (cmd == favouriteCommand) {
			LogWriter.logMessage("PlayerForm.java: commandAction(Command cmd, Displayable dis): favourite command");
			// Ignores repeats while a reset worker is still running.
			if (favouriteThread != null) return;
			RadioControl.notifierHolder.showMessage(Texts.get(90));
			favouriteThread = new Thread(new PlayerResetter(this));
			favouriteThread.start();
		} else if (cmd == stationsCommand) {
			LogWriter.logMessage("PlayerForm.java: commandAction(Command cmd, Displayable dis): stations command");
			RadioControl.clearScreen(0);
			RadioControl.showScreen(1);
		} else if (cmd == recentCommand) {
			RadioControl.clearScreen(0);			
			RadioControl.showScreen(8);
			LogWriter.logMessage("PlayerForm.java: commandAction(Command cmd, Displayable dis): recent command");
		} else if (cmd == settingCommand) {
			RadioControl.clearScreen(0);
			RadioControl.showScreen(10);
			LogWriter.logMessage("PlayerForm.java: commandAction(Command cmd, Displayable dis): setting command");
		} else if (cmd == exitCommand) {
			LogWriter.logMessage("PlayerForm.java: commandAction(Command cmd, Displayable dis): exit command");
			// Exit and the Back variant both save the volume before closing.
			RadioControl.saveVolumeAndClose();
		} else if(cmd==backExitCommand) {
			LogWriter.logMessage("PlayerForm.java: commandAction(Command cmd, Displayable dis):back exit app");
			RadioControl.saveVolumeAndClose();
		}else if(cmd==backgroundCommand){
			LogWriter.logMessage("PlayerForm.java: commandAction(Command cmd, Displayable dis): Set app background.");
			RadioControl.pauseApp();
		}
	}

	/**
	 * Handles four key codes: -1 maps to volume up (3), -2 to volume down (2), -3 to previous (4)
	 * and -4 to next (6); only -3 and -4 highlight a button, and any other key clears keyHeld so
	 * its release does nothing.
	 */
	protected final void keyPressed(int c) {
		keyHeld = true;
		LogWriter.logMessage("PlayerForm.java: keyPressed(int keyCode): key code is:" + c);
        pressedIndex = -1;
		// navigation key codes
		if (-1 == c) {
			indexCur = 3;
		} else if (-2 == c) {
			indexCur = 2;
		} else if (-3 == c) {
			indexCur = 4;
            pressedIndex = 1;
		} else if (-4 == c) {
			indexCur = 6;
            pressedIndex = 3;
		} else {
			keyHeld = false;
		}
		repaint();
		LogWriter.logMessage("PlayerForm.java: keyPressed(int keyCode): indexCur is:" + indexCur);
	}

	/**
	 * Uses indexCur left by the matching press; the highlight is cleared first so it disappears
	 * whether or not an action runs.
	 */
	protected final void keyReleased(int c) {
        pressedIndex = -1;
		repaint();
		if (keyHeld) {
			takeAction(indexCur);
		}
	}

	/**
	 * Only buttons 4 to 6 get a highlight, as 1 to 3; a touch outside all regions is treated as a
	 * tap on the volume bar.
	 */
	protected final void pointerPressed(int x, int y) {
        pressedIndex = -1;
		if (hitTest(x, y)) {
			LogWriter.logMessage("PlayerForm.java: pointerPressed() indexCur is:" + indexCur);
            if (indexCur >= 4 && indexCur <= 6) {
                pressedIndex = indexCur - 3;
            }
		}else{
            setVolumeAt(x, y);
        }
		repaint();
	}

	/**
	 * The action uses the release position, so pressing one region and releasing over another runs
	 * the second one.
	 */
	protected final void pointerReleased(int x, int y) {
        pressedIndex = -1;
		repaint();
		if (hitTest(x, y)) {
			takeAction(indexCur);
		}else{
            setVolumeAt(x, y);
        }
	}

	/**
	 * Uses strict comparisons, so edge pixels miss; the first matching region in vector order
	 * wins, and indexCur is left unchanged when nothing matches.
	 */
	private boolean hitTest(int x, int y) {
		boolean b = false;
		ButtonRect next;
		int count = hitRegions.size();
		for (int i = 0; i < count; ++i) {
			next = (ButtonRect) hitRegions.elementAt(i);
			int rx = next.getX();
			int ry = next.getY();
			int w = next.getWidth();
			int h = next.getHeight();
			if (x > rx && y > ry && x < (rx + w) && y < (ry + h)) {
				b = true;
				indexCur = i;
				break;
			}
		}
		return b;
	}

	public static void setPlaybackState(boolean prevSet, boolean nextSet, boolean playSet) {
		PlayerForm.prevEnabled = prevSet;
		PlayerForm.nextEnabled = nextSet;
		PlayerForm.playEnabled = playSet;
	}

	public final void refresh() {
		updateExitCommand();
		repaint();
	}

	/**
	 * Removing both before adding one keeps exactly one Back command and avoids duplicates, since
	 * removing an absent command has no effect.
	 */
	private void updateExitCommand() {
		if (RadioControl.isPlaying) {
			removeCommand(backExitCommand);
			removeCommand(backgroundCommand);
			addCommand(backgroundCommand);
		} else {
			removeCommand(backExitCommand);
			removeCommand(backgroundCommand);
			addCommand(backExitCommand);
		}
	}

	public final void refreshTrack() {		
		// The ovi command is shown only while a song is known; removing it first prevents a second
		// copy.
		if(RadioControl.isOviMusicEnabled && RadioControl.isOviLinkAvailable && !RadioControl.restrictedMode){
			if(RadioControl.currentSong!=null){
				removeCommand(oviCommand);
				addCommand(oviCommand);
			}else{
				removeCommand(oviCommand);
			}
		}

		// Builds "name | artist", skipping the separator when the artist is null or empty, so
		// "Song" and "Band" give "Song | Band".
		if(RadioControl.currentSong!=null){
    		StringBuffer sb = new StringBuffer(RadioControl.currentSong.getName());
			
			String song = RadioControl.currentSong.getArtist();
			if(song!=null && song.length()!=0){
				sb.append(" | ");
				sb.append(song);
			}

			scrollText = sb.toString();
	        // Leading spaces about one screen wide put the title just beyond the right edge at the
	        // start of the padded text.
	        String pad = padWithSpaces(width);
	        paddedText = pad + scrollText;
	        // Only the first call starts a scroller; later calls just replace paddedText for the
	        // running one.
	        if(scrollThread == null && scrollText!=null){
				scrollThread = new Thread(new SongInfoScroller(this));
				scrollThread.start();
    		}
    	}
		repaint();
	}

	/*
	 * UI shown on display
	 */protected final void showNotify() {
		 updateExitCommand();
		 shown = true;
		 refreshTrack();
		 // Offers add-to-favourites only for a current station that is not already a favourite
		 // while the list still has room.
		 if (RadioControl.currentStation != null && !RadioControl.isChannelInFavourite(RadioControl.currentStation.getName()) &&!RadioControl.favouritesFull) {
			 removeCommand(addFavouriteCommand);
			 addCommand(addFavouriteCommand);
		 } else {
			 removeCommand(addFavouriteCommand);
		 }
		 String title = Texts.get(29);
		 setTitle(title);
		 RadioControl.savedTitle = title;
		 super.showNotify();
	}

	/*
	 * UI removed from display
	 */
	protected final void hideNotify() {
		shown = false;
	}

	/*
	 * perform action associated with a particular rectangle
	 */
	private void takeAction(int id) {
		// Ids match hitRegions indexes: 0 status, 1 song info, 2 and 3 volume down and up, 4 to 6
		// previous, play and next.
		LogWriter.logMessage("takeAction cmdNumber is:" + id);
		switch (id) {
		case 0:
			if (RadioControl.currentStation == null) {
				LogWriter.logMessage("Station title acion.");
				RadioControl.showScreen(1);
			} else {
				// Details screen opens only when setPresetCandidate accepts the station.
				if (RadioControl.setPresetCandidate(RadioControl.currentStation)) {
					RadioControl.detailFromPlayer = true;
					RadioControl.showScreen(4);
				}
			}
			break;
		// Sending song info needs all four conditions: feature enabled, link available, playing
		// and a known song.
		case 1:if(RadioControl.isOviMusicEnabled && RadioControl.isOviLinkAvailable && RadioControl.isPlaying && RadioControl.currentSong!=null){
			LogWriter.logMessage("Open ovi.");
			RadioControl.sendSongInfo(RadioControl.currentSong);
		}
		break;
		case 2: // volume down
			// Clamps to 0..9; at a bound the value is restored and setPlayerVolume is skipped, so
			// volume 0 pressed down stays 0 with no call.
			RadioControl.playerVolume--;
			if(RadioControl.playerVolume<0){
				RadioControl.playerVolume = 0;
			}else{
				RadioControl.setPlayerVolume(RadioControl.playerVolume);
				LogWriter.logMessage("volume leve is :"+RadioControl.playerVolume);
			}
			repaint();
			break;
		case 3: // volume up
			RadioControl.playerVolume++;
			if(RadioControl.playerVolume>9){
				RadioControl.playerVolume=9;
			}else{
				RadioControl.setPlayerVolume(RadioControl.playerVolume);
				LogWriter.logMessage("volume leve is :"+RadioControl.playerVolume);
			}
			repaint();
			break;
		case 4: // Previous
			// A disabled move returns before the trailing repaint.
			if(!prevEnabled){
				return;
			}
			RadioControl.toNextStation(false);
			break;
		case 5: // Play
			// Play toggles: stop while playing; otherwise start, asking about data cost first over
			// GPRS, and onConfirm continues after the choice.
			if (RadioControl.isPlaying) {
				RadioControl.softStop(null);
				repaint();
				return;
			} else if (playEnabled) {
				if (RadioControl.askDataCost && RadioControl.isGprs()) {
					RadioControl.notifierHolder.showChoice(Texts.get(76), this);
				} else {
					startPlayback();
				}
				break;
			} else {
				if (RadioControl.restrictedMode) {
					break;
				} 
				// When play is disabled outside restricted mode, the button falls back to the
				// status-line action.
				takeAction(0);
			}
			break;
		case 6: // Next
			if(!nextEnabled){
				return;
			}
			RadioControl.toNextStation(true);
			break;
		}
		repaint();
	}

	/**
	 * Reacts only inside the vertical band of region 2; a tap never sets volume 0.
	 */
	private void setVolumeAt(int x,int y){
		int newVolume = RadioControl.playerVolume;

		ButtonRect volumeRect = (ButtonRect)hitRegions.elementAt(2);

		if(y>volumeRect.getY() && y<(volumeRect.getY()+volumeRect.getHeight())){

			int volumeImageWidth = volumeStepImage.getWidth();

			// Taps from 29+stepWidth onward map to segment i and volume i+1; with a 10-pixel start
			// and 8-pixel steps, drawX is 39 and x = 50 lies in (47,55), giving volume 3. Exact
			// boundary pixels and x at or below 29 change nothing.
			if(x<=29 || x >=(29+volumeImageWidth)){
				int drawX = 29+volumeStartImage.getWidth();

				for(int i=1; i<9 ;i++){
					if(x>(drawX+(i-1)*volumeImageWidth) &&x<(drawX+i*volumeImageWidth)){
						newVolume = i+1;
						LogWriter.logMessage("Selected volume is :"+newVolume);
						break;
					}
				}
			}else{
				// Taps strictly between 29 and 29+stepWidth select volume 1.
				newVolume = 1;
				LogWriter.logMessage("Selected volume is :"+newVolume);
			}

			// Skips the player call when the tapped level equals the current one.
			if(newVolume!=RadioControl.playerVolume){

				RadioControl.playerVolume = newVolume;
				RadioControl.setPlayerVolume(newVolume);

			}
		}
	}

	private static String padWithSpaces(int widthPixels){
		int charWidthPixels = RadioConfig.subtitleFont.stringWidth(" ");
		// Integer division, so 240 pixels with 4-pixel spaces gives 60 spaces, rounding down.
		int paddingSize = widthPixels / charWidthPixels;
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < paddingSize; i++) {
			sb.append(" ");
		}
		return sb.toString();
	}

	private void startPlayback() {
		if (playThread != null) {
			LogWriter.logMessage("play thread busy...");
			return;
		}
		// Clears the stop flag before the starter thread runs; the busy guard keeps a second tap
		// from launching another starter.
		DataCache.stopped = false;
		RadioControl.notifierHolder.showMessage(Texts.get(90));
		playThread = new Thread(new PlayerStarter(this));
		playThread.start();
	}

	public final void onConfirm(boolean useCurrentStation) {
		// On consent the data-cost prompt is turned off for later starts; a refusal does nothing.
		if (useCurrentStation) {
			RadioControl.askDataCost = false;
			startPlayback();
		}
	}

	public final void hideAddFavourite() {
		removeCommand(addFavouriteCommand);
	}

	// accessors used by the worker runnables
	static Thread clearFavouriteThread(PlayerForm form, Thread thread) {
		// Clearing the reference lets the favourite command start a new worker.
		form.favouriteThread = null;
		return null;
	}

	static boolean isFormShown(PlayerForm form) {
		return form.shown;
	}

	static String getPaddedText(PlayerForm form) {
		return form.paddedText;
	}

	static void pause(PlayerForm form, long millis) {
		try {
			// Interruption is printed and ends the wait early.
			Thread.sleep(millis);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	static String setSongTitle(PlayerForm form, String title) {
		// paint draws the song line only once this is non-null and currentSong is also set.
		form.songTitle = title;
		return title;
	}

	static Thread clearScrollThread(PlayerForm form, Thread thread) {
		// With the field null again, the next refreshTrack that has a song starts a new scroller.
		form.scrollThread = null;
		return null;
	}

	static Thread clearPlayThread(PlayerForm form, Thread thread) {
		// Releases the busy guard checked by startPlayback.
		form.playThread = null;
		return null;
	}
}
