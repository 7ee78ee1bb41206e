/*
 * Downloads a radio stream on its own thread into a rolling series of temporary files and adds
 * each finished file name to RadioControl.segmentFiles for the player. The constructor connects
 * and opens the first file, setBitrate must set the size target before run starts, and run then
 * reads 6 KiB blocks until stopped. When a file reaches the target it is queued and an idle player
 * is started. End of stream and read errors go through reconnect, which keeps or deletes the
 * partial file and reopens the connection. stopAndWait and softStop end the loop, and closeAll
 * releases everything and empties the queue.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.Texts;

public final class RadioGrabber extends Thread {
	/**
	 * Failed reopen tries in a row; reset to 0 once a stream is obtained.
	 */
	private int reconnectAttempts;
	/**
	 * Reconnects in a row whose file held under 50 KiB; more than 3 stops playback.
	 */
	private int badFileCount;
	/**
	 * Initial size target from setBitrate, used again whenever the queue runs empty.
	 */
	private int bufferThreshold;
	/**
	 * Bytes a file must hold before it is queued; starts at bufferThreshold and drops to 60 KiB
	 * once the player is started.
	 */
	private int targetBufferSize;
	private RadioConnection connection;
	private DataInputStream dataIn;
	private FileConnection fileConnection;
	private OutputStream fileOut;
	/**
	 * Written by other threads through stopAndWait and softStop, hence volatile.
	 */
	private volatile boolean stopped;
	private volatile boolean finished;
	private RadioPlayer player;
	/**
	 * Starts at -1 so the first file gets index 0.
	 */
	private int fileIndex;
	private String currentFileName;
	/**
	 * Total bytes written this session, compared with bufferThreshold in reconnect.
	 */
	private int bytesBuffered;
	private int segmentBytes;
	/**
	 * Set from another thread by requestReconnect and consumed before the next read.
	 */
	private boolean reconnectRequested;

	/**
	 * An IOException from connecting or from opening the first file propagates, so the caller
	 * never gets a half-built grabber.
	 */
	public RadioGrabber(final RadioPlayer radioPlayer, final String url) throws IOException {
		player = radioPlayer;
		connection = new RadioConnection();
		fileIndex = -1;
		LogWriter.logMessage("Open connection." + url);

		connection.connect(url);

		try {
			openNextFile(true);
		} catch (IOException e) {
			LogWriter.logMessage("Garbber frist open file error:" + e.getMessage());
			e.printStackTrace();

			throw e;
		}
	}

	public final void requestReconnect() {
		reconnectRequested = true;
	}

	public final void run() {
		LogWriter.logMessage("Grabber go...");
		finished = false;


		LogWriter.logMessage("Open Radio Stream().");
		try {
			// If the stream cannot be opened, the grabber is marked stopped and finished, so
			// stopAndWait callers do not hang.
			dataIn = connection.getRadioStream();
		} catch (IOException e) {

			closeAll();
			stopped = true;
			finished = true;
			RadioControl.stopPlaying(Texts.get(85));
			LogWriter.logError("The url is unavailable.");
			e.printStackTrace();

			return;
		}



		final byte[] b = new byte[1024 * 6];

		while (!stopped) {

			try {
				// Still filling the current file; the else branch queues it once segmentBytes
				// reaches targetBufferSize.
				if (segmentBytes < targetBufferSize) {
					if (reconnectRequested || dataIn == null) {
						reconnectRequested = false;
						reconnect();

						continue;
					}
					final int numRead = dataIn.read(b, 0, b.length);
					if (RadioControl.notifierHolder.buffering) {
						// Fill percentage of the current file; for example, 71680 bytes of a
						// 143360 target gives 50.
						RadioControl.downloadPercent = (segmentBytes * 100) / targetBufferSize;
						RadioControl.notifierHolder.updateBuffering();
					} else if (RadioControl.showingPercent) {
						RadioControl.downloadPercent = (segmentBytes * 100) / targetBufferSize;
						RadioControl.showDownloadPercent();
					}


					// -1 means the server closed the stream; reconnect decides what happens to the
					// partial file.
					if (numRead == -1) {
						LogWriter.logMessage("Get -1 Error Ask reConnect()");
						reconnect();

						continue;
					}

					if (fileOut == null) {
						LogWriter.logMessage("Error file out is null;");
						stopped = true;
						RadioControl.stopPlaying(null);
						continue;
					}
					try {
						fileOut.write(b, 0, numRead);

						segmentBytes += numRead;
						bytesBuffered += numRead;
					} catch (IOException e) {

						LogWriter.logMessage("Write to tmp file error:" + e.getMessage());
						stopped = true;
						RadioControl.stopPlaying(Texts.get(57));
						RadioControl.notifierHolder.showWarning(Texts.get(57));
						e.printStackTrace();

					}

				} else {
					segmentBytes = 0;
					// Ends the wait loops in RadioStream's read methods.
					RadioControl.segmentReady = true;
					if (RadioControl.showingPercent) {
						RadioControl.restoreTitle();
					}
					LogWriter.logMessage("Grabber Buffer finished...");
					if (RadioControl.notifierHolder.buffering) {
						LogWriter.logMessage("RadioGrabber.java finished buffering...");
						RadioControl.notifierHolder.hideBuffering();
					}

					LogWriter.logMessage("Put audio File id:" + currentFileName);

					RadioControl.segmentFiles.addElement(currentFileName);

					try {
						openNextFile(false);
					} catch (IOException e) {

						LogWriter.logMessage("Open next file Error:" + e.getMessage());
						e.printStackTrace();
					}
					if (RadioControl.segmentFiles.size() != 0) {
						// Starts the player only if it is idle and the grabber was not stopped;
						// after that, files need only 60 KiB, so they are queued sooner.
						if (!player.isPlaying() && !stopped) {
							targetBufferSize = 1024 * 60;
							LogWriter.logMessage("start player thread...");
							player.startPlay();
						} else {
							LogWriter.logMessage("just let it play...");
						}
					} else {
						// Queue empty again: return to the larger bitrate target to rebuild a
						// cushion.
						targetBufferSize = bufferThreshold;
						LogWriter.logWarning("Grabber buffer is empty...");
					}

				}


			} catch (IOException e) {

				LogWriter.logMessage("error in grabber run method :" + e.getMessage());
				// Any read IOException is handled like a dropped connection.
				reconnect();
			}
		}
		LogWriter.logMessage("grabber stoped..." + stopped);
		// closeAll runs before finished is set, so a thread in stopAndWait resumes only after the
		// files and connection are closed.
		closeAll();

		finished = true;

	}

	/**
	 * Closes the connection, keeps or deletes the partial file, may start the player, then reopens
	 * the stream. It is synchronized on the grabber, like openNextFile.
	 */
	private synchronized void reconnect() {
		LogWriter.logMessage("reConnect() Start...");

		connection.close();
		LogWriter.logMessage("reConnect() swapFileSize is:" + segmentBytes);
		// A file under 50 KiB counts as bad and is deleted; for example, a drop after 30 KiB
		// raises badFileCount, and a fourth such drop in a row stops playback.
		if (segmentBytes < (1024 * 50)) {
			badFileCount++;
			if (badFileCount > 3) {
				stopped = true;
				RadioControl.stopPlaying(Texts.get(85));
				return;
			}

			LogWriter.logMessage("Delete current bad file.");
			try {
				fileOut.close();
				fileConnection.delete();
				LogWriter.logMessage("Delete current bad file finished...");
			} catch (IOException e) {
				e.printStackTrace();

				LogWriter.logMessage("reConnect() Delete bad file error:" + e.getMessage());

			}

		} else {
			// A file of at least 50 KiB is queued as playable and ends the bad-file streak.
			badFileCount = 0;
			LogWriter.logMessage("reConnect() put current bad file to audio pool");

			LogWriter.logMessage("reConnect() Put audio File id:" + currentFileName);

			RadioControl.segmentFiles.addElement(currentFileName);
		}

		// Only after the session has downloaded more than the initial target does a reconnect also
		// hide buffering and possibly start the player.
		if (bytesBuffered > bufferThreshold) {
			if (RadioControl.notifierHolder.buffering) {

				LogWriter.logMessage("RadioPlayer.java finishBuf()");
				RadioControl.notifierHolder.hideBuffering();
			}
			if (RadioControl.segmentFiles.size() != 0) {
				if (!player.isPlaying() && !stopped) {
					targetBufferSize = 1024 * 60;
					LogWriter.logMessage("start player thread..._________reconet");
					player.startPlay();
				} else {
					LogWriter.logMessage("just let it play...");
				}
			} else {
				targetBufferSize = bufferThreshold;
				LogWriter.logWarning("Grabber buffer is empty...");
			}
		}

		segmentBytes = 0;

		reopenStream();
		LogWriter.logMessage("reConnect() end...");
	}

	/**
	 * Drops the old stream and tries connection.reconnect up to five times, 2 s apart, stopping
	 * playback if none succeeds. On success it opens a new file whose name carries the "e" suffix.
	 */
	private void reopenStream() {
		LogWriter.logMessage("doReconnect() start...");
		dataIn = null;
		System.gc();
		LogWriter.logMessage("while (rStream == null) {");

		while (dataIn == null) {
			reconnectAttempts++;
			if (reconnectAttempts > 5) {
				if (RadioControl.notifierHolder.buffering) {
					RadioControl.notifierHolder.hideBuffering();
				}
				stopped = true;
				RadioControl.stopPlaying(Texts.get(85));
				return;
			}

			LogWriter.logMessage("thread sleep()");
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}

			LogWriter.logMessage("rStream = radioCon.reConnect();");
			try {
				dataIn = connection.reconnect();
			} catch (IOException e) {

				LogWriter.logError("doReconnect() Error:" + e.getMessage());
				e.printStackTrace();

			}
		}

		reconnectAttempts = 0;

		LogWriter.logMessage("doReconnect() Open new out file.");
		try {
			openNextFile(true);
		} catch (IOException e) {
			LogWriter.logMessage("doReconnect() Open next file error:" + e.getMessage());
			e.printStackTrace();
		}
		LogWriter.logMessage("doReconnect finished...");

	}

	/**
	 * Builds the name from RadioConfig.directories[2] plus the next index, with "e" appended when
	 * the argument is true; for example, index 3 with true gives the directory followed by "3e".
	 * It closes the previous file, deletes any leftover file with that name and creates it again.
	 */
	private synchronized void openNextFile(final boolean waitForTargetData) throws IOException {
		LogWriter.logMessage("RadioGrabber.java openNextFile(boolean) start...");
		fileIndex++;
		final StringBuffer fileNUmber = new StringBuffer(RadioConfig.directories[2]);
		fileNUmber.append(fileIndex);
		if (waitForTargetData) {
			fileNUmber.append("e");
		}
		currentFileName = fileNUmber.toString();
		if (fileOut != null) {
			fileOut.close();

		}
		if (fileConnection != null) {
			fileConnection.close();

		}


		fileOut = null;
		fileConnection = null;

		System.gc();
		LogWriter.logMessage("RadioGrabber.java openNextFile(boolean) filename:" + currentFileName);

		fileConnection = (FileConnection) Connector.open(currentFileName);

		if (fileConnection.exists()) {
			LogWriter.logMessage("RadioGrabber.java delete old file ...");
			fileConnection.delete();
		}

		LogWriter.logMessage("RadioGrabber.java create new swap File");
		fileConnection.create();
		fileOut = fileConnection.openOutputStream();

		if (fileOut == null) {
			LogWriter.logError("Open file error.");
			stopped = true;
			RadioControl.stopPlaying(Texts.get(57));

		}

	}

	/**
	 * Raises the stop flag and polls every 100 ms until run reports finished. The thread check
	 * lets the grabber call this on itself without waiting forever.
	 */
	public final void stopAndWait() {
		LogWriter.logMessage("asking stop grabber...");
		stopped = true;
		while (!finished && Thread.currentThread() != this) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}

		LogWriter.logMessage("grabber stoped.");
	}

	/**
	 * Only raises the stop flag; the loop ends after its current step and the caller does not
	 * wait.
	 */
	public final void softStop() {
		LogWriter.logMessage("asking softStop grabber...");
		stopped = true;

	}



	/**
	 * Closes the stream, output file, file connection and radio connection, nulling each, and
	 * empties the shared segment queue.
	 */
	private void closeAll() {
		LogWriter.logMessage("Close grabber...");


		LogWriter.logMessage("Close grabber...rStream");
		if (dataIn != null) {
			try {
				dataIn.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
			dataIn = null;
		}

		LogWriter.logMessage("Close grabber...fileOut");

		if (fileOut != null) {
			try {
				fileOut.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
			fileOut = null;
		}

		LogWriter.logMessage("Close grabber...fileconnection");

		if (fileConnection != null) {
			try {
				fileConnection.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
			fileConnection = null;
		}
		if (connection != null) {
			connection.close();
			connection = null;
		}

		RadioControl.segmentFiles.removeAllElements();
		System.gc();
	}

	/**
	 * Picks the size target from the bitrate: up to 32 gives 90 KiB, up to 64 gives 140 KiB, up to
	 * 128 gives 190 KiB, and above that 240 KiB. For example, 48 yields 143360 bytes, which is
	 * also kept as bufferThreshold.
	 */
	public final void setBitrate(final int bits) {
		LogWriter.logMessage("RadioGrabber: setup() bits is:" + bits);

		if (bits <= 32) {
			targetBufferSize = 1024 * 90;
		} else if ((bits > 32) && (bits <= 64)) {
			targetBufferSize = 1024 * 140;
		} else if ((bits > 64) && (bits <= 128)) {
			targetBufferSize = 1024 * 190;
		} else if (bits > 128) {
			targetBufferSize = 1024 * 240;
		}

		bufferThreshold = targetBufferSize;
	}

}
