/*
 * InputStream given to the media player that reads the grabber's files through a RollingFileStream
 * and strips ICY protocol data. The constructor parses the response header; if that fails or gives
 * no icy-metaint, the stream is marked broken and reads pass bytes straight through. Otherwise
 * each read counts down audioBytesLeft, and when the count reaches 0, parseMetaData consumes the
 * metadata block and reloads the count. A buffer result of -2 means no data yet, so readers wait
 * for RadioControl.segmentReady. A result of -1 leads to parsing a fresh header.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.nokia.mid.appl.ira.Texts;

public final class RadioStream extends InputStream {
	private RollingFileStream buffer;
	/**
	 * Audio bytes left before the next metadata block; -1 until a header supplies icy-metaint.
	 */
	private int audioBytesLeft;
	/**
	 * The icy-metaint value, reloaded into audioBytesLeft after every metadata block.
	 */
	private int metaInterval = -1;
	/**
	 * True when no usable ICY header was found; reads then skip all header and metadata handling.
	 */
	private boolean brokenStream;
	/**
	 * Set when the buffer ends inside a metadata block, so the next read parses a new header
	 * first.
	 */
	private boolean endOfStream;
	private boolean closed;
	/**
	 * Set after a bad metadata block; stops the countdown until the next header parse clears it.
	 */
	private boolean countDisabled;
	public String contentType;
	/**
	 * Only the first non-empty header line is checked for a 200 status.
	 */
	private boolean firstLine = true;
	private RadioPlayer player;
	/**
	 * Set when a content-length line is seen, which ends header parsing with failure.
	 */
	public boolean hasContentLength;
	/**
	 * Holds one header line; its 1024 bytes bound the line length.
	 */
	private byte[] lineBuf = new byte[1024];

	public RadioStream(final RadioPlayer radioPlayer) throws IOException {
		player = radioPlayer;
		LogWriter.logMessage("RadioStream.java:RadioStream(): init xStream");


		buffer = new RollingFileStream();
		LogWriter.logMessage("RadioStream.java:RadioStream(): parseIcyData() Start");
		if (!parseIcyHeader()) {
			brokenStream = true;
		} else {
			brokenStream = false;
		}

		LogWriter.logMessage("RadioStream.java:RadioStream(): parseIcyData() End");

		// Even after a parsed header, a count of -1 means there is no metaint, so the bytes are
		// read raw.
		if (audioBytesLeft == (-1)) {
			LogWriter.logMessage("RadioStream.java:RadioStream(): audioByteCount == -1");

			brokenStream = true;
		}

		LogWriter.logMessage("RadioStream.java:RadioStream(): isBrokenStream:" + brokenStream);

		closed = false;
	}

	public final int available() throws IOException {
		LogWriter.logMessage("available");
		return buffer.available();
	}

	public final void close() throws IOException {
		LogWriter.logMessage("Music player want to close the radioStream.");
		if (!closed) {
			LogWriter.logMessage("RadioStream.java close() start...");
			closed = true;

			if (buffer != null) {
				buffer.close();
			}
			LogWriter.logMessage("RadioStream.java close() end...");
		}
	}

	public final void mark(final int readLimit) {
		LogWriter.logMessage("mark not supoorted");

	}

	public final boolean markSupported() {
		LogWriter.logMessage("markSupported");
		return buffer.markSupported();
	}

	/**
	 * Reads one byte. On -1 it parses a new header and retries; on -2 it waits in 2 s steps until
	 * the grabber reports a finished file, then retries, and close ends the wait with -1. Each
	 * audio byte lowers the count, and reaching 0 consumes the metadata block that follows.
	 */
	public final int read() throws IOException {
		LogWriter.logMessage("RadioStream:read( ) start.");

		if (closed) {
			return -1;
		}

		// In raw mode, end of data also stops playback with text 85.
		if (brokenStream) {
			LogWriter.logMessage("Read broken stream...");
			final int res = buffer.read();
			if (-1 == res) {
				RadioControl.stopPlaying(Texts.get(85));

				return -1;
			}
			return res;
		}

		if (endOfStream) {
			if (!parseIcyHeader()) {
				return -1;
			}
		}

		int res = buffer.read();
		LogWriter.logMessage("RadioStream:read() res is:" + res);

		if (-1 == res) {
			if (!parseIcyHeader()) {
				return -1;
			}
			return read();
		} else if (-2 == res) {
			// no data buffered yet: wait until the grabber has filled a file
			RadioControl.segmentReady = false;
			// Show the download percentage only when no finished file is queued.
			RadioControl.showingPercent = RadioControl.segmentFiles.size() < 1;
			if (RadioControl.showingPercent) {
				RadioControl.downloadPercent = 0;
				RadioControl.showDownloadPercent();
			}
			while (!RadioControl.segmentReady) {
				if (closed) {
					return -1;
				}
				LogWriter.logMessage("read()");
				longPause();
			}
			return read();
		}

		if (!countDisabled) {
			LogWriter.logMessage("audioByteCount before:\t" + audioBytesLeft);
			audioBytesLeft--;
			LogWriter.logMessage("audioByteCount after:\t" + audioBytesLeft);
			if (audioBytesLeft == 0) {
				parseMetaData();
			}
		}

		return res;
	}

	/**
	 * Works like read() but caps the request at audioBytesLeft, so a metadata block is never
	 * copied into the audio buffer; for example, e = 4096 with 1000 left reads at most 1000. After
	 * a new header or a wait it returns 0 rather than retrying, so the caller must call again.
	 */
	public final int read(final byte[] b, final int s, int e) throws IOException {
		LogWriter.logMessage("RadioStream:read(byte[] buf, int s, int e) start.");

		if (closed) {
			return -1;
		}

		if (brokenStream) {
			LogWriter.logMessage("Read broken stream...");
			final int res = buffer.read(b, s, e);
			if (-1 == res) {
				RadioControl.stopPlaying(Texts.get(85));

				return -1;
			}
			return res;
		}

		if (endOfStream) {
			if (!parseIcyHeader()) {
				return -1;
			}
		}

		int maxBytes = e;
		if (maxBytes < audioBytesLeft) {
			maxBytes = e;
		} else {
			maxBytes = audioBytesLeft;
		}

		int res = buffer.read(b, s, maxBytes);

		LogWriter.logMessage("RadioStream:read(byte[] buf, int s, int e): byte[] buf:" + b.length + "\ts:" + s + "\te:" + e + "\t real:" + res);

		if (-1 == res) {
			if (!parseIcyHeader()) {
				return -1;
			}
			return 0;
		} else if (-2 == res) {
			RadioControl.segmentReady = false;
			RadioControl.showingPercent = RadioControl.segmentFiles.size() < 1;
			if (RadioControl.showingPercent) {
				RadioControl.downloadPercent = 0;
				RadioControl.showDownloadPercent();
			}
			while (!RadioControl.segmentReady) {
				if (closed) {
					return -1;
				}
				LogWriter.logMessage("read(byte[] buf, int ,int)");
				longPause();
			}
			return 0;
		}

		if (!countDisabled) {
			LogWriter.logMessage("audioByteCount before:\t" + audioBytesLeft);
			audioBytesLeft -= res;
			LogWriter.logMessage("audioByteCount after:\t" + audioBytesLeft);
			if (audioBytesLeft == 0) {
				parseMetaData();
			}
		}

		return res;
	}

	/**
	 * Same logic as the three-argument read, applied to the whole array.
	 */
	public final int read(final byte[] b) throws IOException {
		LogWriter.logMessage("read(byte[] buf) start.");

		if (closed) {
			return -1;
		}

		if (brokenStream) {
			LogWriter.logMessage("Read broken stream...");
			final int res = buffer.read(b, 0, b.length);
			if (-1 == res) {
				RadioControl.stopPlaying(Texts.get(85));

				return -1;
			}
			return res;
		}

		if (endOfStream) {
			if (!parseIcyHeader()) {
				return -1;
			}
		}

		int maxBytes = b.length;
		if (maxBytes < audioBytesLeft) {
			maxBytes = b.length;
		} else {
			maxBytes = audioBytesLeft;
		}

		int res = buffer.read(b, 0, maxBytes);

		LogWriter.logMessage("RadioStream:read(byte[] buf): byte[] buf" + b.length + "\t real:" + res);

		if (-1 == res) {
			if (!parseIcyHeader()) {
				return -1;
			}
			return 0;
		} else if (-2 == res) {
			RadioControl.segmentReady = false;
			RadioControl.showingPercent = RadioControl.segmentFiles.size() < 1;
			if (RadioControl.showingPercent) {
				RadioControl.downloadPercent = 0;
				RadioControl.showDownloadPercent();
			}
			while (!RadioControl.segmentReady) {
				if (closed) {
					return -1;
				}
				LogWriter.logMessage("read(byte[] buf)");
				longPause();
			}
			return 0;
		}

		if (!countDisabled) {
			LogWriter.logMessage("audioByteCount before:\t" + audioBytesLeft);
			audioBytesLeft -= res;
			LogWriter.logMessage("audioByteCount after:\t" + audioBytesLeft);
			if (audioBytesLeft == 0) {
				parseMetaData();
			}
		}

		return res;
	}

	public final void reset() throws IOException {
		LogWriter.logMessage("reset");
		buffer.reset();
	}

	/**
	 * Skips no further than the next metadata block and updates the count as a read does.
	 */
	public final long skip(final long n) throws IOException {
		LogWriter.logMessage("skip");

		if (brokenStream || countDisabled) {
			return buffer.skip(n);
		}
		final long skipped = buffer.skip(Math.min(n, audioBytesLeft));
		audioBytesLeft -= skipped;
		if (audioBytesLeft == 0) {
			parseMetaData();
		}
		return skipped;
	}

	/**
	 * Clears the counters and reads header lines byte by byte until an empty line; the buffer
	 * ending also yields an empty line. Returns true only if an icy-metaint line gave a count. A
	 * first line without "200", an empty content type, a content-length line, a bad metaint number
	 * or an I/O error return false, and some of these also stop playback.
	 */
	private boolean parseIcyHeader() {
		countDisabled = false;
		endOfStream = false;
		metaInterval = -1;
		audioBytesLeft = -1; //Have to be in case we have no characters read yet
		LogWriter.logMessage("parseIcyData() Start");
		final String xContentType = "content-type:";
		final String xContenLength = "content-length";
		try {
			while (true) {
				final RadioStream xStream = this;
				int count = 0;
				String line;
				int res = 0;
				// read one header line terminated by CR LF
				do {
					if (count < xStream.lineBuf.length) {
						res = xStream.buffer.read();
						if (-1 == res) {
							line = "";

							break;
						}
						// -2 means the next file is not ready; poll every 500 ms.
						while (-2 == res) {
							shortPause();
							res = xStream.buffer.read();
						}
					} else {
						// A line that fills lineBuf is ended there, and the remaining bytes start
						// the next line.
						line = new String(xStream.lineBuf, 0, count - 1);

						break;
					}
					// CR followed by LF ends the line; a lone CR is stored along with the byte
					// after it.
					if (res == 13) {
						res = xStream.buffer.read();
						while (-2 == res) {
							shortPause();
							res = xStream.buffer.read();
						}
						count++;
						if (res != 10) {
							xStream.lineBuf[count - 1] = (byte) 13;
							xStream.lineBuf[count] = (byte) res;
							count++;
						} else {
							// count already includes the CR, so count - 1 leaves it out of the
							// line.
							line = new String(xStream.lineBuf, 0, count - 1);

							break;
						}
					} else {
						xStream.lineBuf[count] = (byte) res;
						count++;
					}
				} while (true);

				if (!line.equals("")) {
					if (firstLine) {
						firstLine = false;
						if (-1 == line.indexOf("200")) {
							System.out.println("___________________________ParseIcyData() error..............");
							RadioControl.stopPlaying(Texts.get(85));
							return false;
						}
					}

					LogWriter.logMessage("The Line is:{" + line + "}");


					final String trimmed = line.trim();
					final String lowerCase = trimmed.toLowerCase();

					if (lowerCase.startsWith(xContentType)) {
						contentType = lowerCase.substring(xContentType.length(), lowerCase.length());
						contentType = contentType.trim();
						LogWriter.logMessage("Music type is :" + contentType);

						if ((contentType == null) || (contentType.length() == 0)) {
							RadioControl.stopPlaying(Texts.get(86));
							return false;
						}

					} else if (lowerCase.startsWith(xContenLength)) {
						hasContentLength = true;
						return false;
					}

					// Only the first icy-metaint line sets the interval; for example,
					// "icy-metaint: 16000" gives 16000 audio bytes between metadata blocks.
					if (metaInterval == -1) {
						//"icy-metaint: "
						final int index2 = lowerCase.indexOf(':');
						if (index2 == -1) {
							continue;
						}
						final String tmpValue = lowerCase.substring(0, index2);
						LogWriter.logMessage("tmpValue is:" + tmpValue);
						if (tmpValue.equals("icy-metaint")) {
							try {
								metaInterval = Integer.parseInt(lowerCase.substring((index2 + 1)).trim());
							} catch (NumberFormatException e) {
								RadioControl.stopPlaying(Texts.get(85));
								return false;
							}
							LogWriter.logMessage("metaint is:" + metaInterval);

							audioBytesLeft = metaInterval;

							LogWriter.logMessage("This is a ICY Stream");
							continue;
						}
					}
					continue;
				}
				// An empty line ends the header; without a metaint count the header counts as
				// failed.
				if (audioBytesLeft < 0) {
					return false;
				}
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Reloads the count, then reads the length byte. 0 means no new title, and 1 to 20 gives that
	 * many 16-byte blocks, so 3 means 48 bytes. Any other value disables the countdown and asks
	 * the player to reconnect the grabber. The block goes to IcyTagParser.startFetch when it
	 * starts with "StreamTitle" and no lookup thread runs. It is dropped while a lookup thread
	 * runs, and any other text also triggers a reconnect.
	 */
	private void parseMetaData() {
		LogWriter.logMessage("parseMetaData()");
		audioBytesLeft = metaInterval;
		try {
			int blockCount = buffer.read();
			// Poll every 500 ms while the next file is not ready, giving up if the stream is
			// closed.
			while (-2 == blockCount) {
				if (closed) {
					return;
				}
				shortPause();
				blockCount = buffer.read();
			}
			if (-1 == blockCount) {
				endOfStream = true;
				return;
			}
			LogWriter.logMessage("BLOCKCOUNT:" + blockCount);
			if (blockCount == 0) {
				LogWriter.logMessage("Song info not change.");
				return;
			}
			if ((blockCount < 0) || (blockCount > 20)) {
				LogWriter.logMessage("blockCount error blockCount is:" + blockCount);
				countDisabled = true;
				player.reconnectGrabber();
				return;
			}
			// metadata length is given in 16-byte blocks
			final int length = (blockCount << 4);
			final byte[] bytes = new byte[length];
			int readVal;
			int offset = 0;
			int remaining;
			// Loop until the whole block is in, since one read may return fewer bytes.
			for (remaining = length; remaining > 0; remaining -= readVal) {
				readVal = buffer.read(bytes, offset, remaining);
				if (-1 == readVal) {
					endOfStream = true;
					return;
				}
				while (-2 == readVal) {
					LogWriter.logMessage("parseMetaData()");
					shortPause();
					readVal = buffer.read(bytes, offset, remaining);
				}
				if (-1 == readVal) {
					endOfStream = true;
					return;
				}
				offset += readVal;
			}
			LogWriter.logMessage("try to get song info...");
			final boolean ok = IcyTagParser.lookupThread != null;

			if (!ok) {
				final String SongInfoStr = new String(bytes);
				LogWriter.logMessage("SongInfoStr meta is:" + SongInfoStr);
				if (SongInfoStr.startsWith("StreamTitle")) {
					LogWriter.logMessage("SongInfoListener is Not working.");
					IcyTagParser.startFetch(SongInfoStr);
					return;
				}
				LogWriter.logMessage("BlockCountError :" + SongInfoStr);
				countDisabled = true;
				player.reconnectGrabber();
				return;
			}
			LogWriter.logMessage("SongInfoListener is busy...");
			return;
		} catch (IOException e) {
			e.printStackTrace();

			LogWriter.logMessage("ParsemetaData() Error " + e.getMessage());
			return;
		}

	}

	/**
	 * 500 ms wait used while header or metadata bytes are not yet available.
	 */
	private static void shortPause() {
		LogWriter.logMessage("RadioStream shortPause start");
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		LogWriter.logMessage("RadioStream shortPause end");
	}

	/**
	 * 2 s wait used by the read methods while no finished file is ready.
	 */
	private static void longPause() {
		LogWriter.logMessage("RadioStream sleep start");
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		LogWriter.logMessage("RadioStream sleep end");
	}

}
