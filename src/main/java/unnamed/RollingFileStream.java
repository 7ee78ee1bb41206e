package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Presents the files listed in RadioControl.segmentFiles as one stream. Each file is removed from
 * the list when opened and deleted when the next one is opened. Read returns -2 when no next file
 * can be opened, which is separate from -1 for end of stream.
 */
public final class RollingFileStream extends InputStream {

	private FileConnection file;

	private InputStream stream;

	private boolean endMarker;

	private int bytesRead;

	public RollingFileStream() throws IOException {
		LogWriter.logMessage("XStream(String swapPath)");
		// Ensures a failed first open leaves the marker set. After success it is cleared, so an
		// end marker on the first file is ignored.
		endMarker = true;
		if (!openNextFile()) {
			throw new IOException();
		} else {
			endMarker = false;
		}
	}

	/**
	 * @see java.io.InputStream#available()
	 */
	public final int available() throws IOException {
		LogWriter.logMessage("available");
		// available, mark, markSupported, reset and skip act on the current file only and need one
		// to be open.
		return stream.available();
	}

	/*
	 * Close the current stream and file
	 */public final synchronized void close() throws IOException {
		 LogWriter.logMessage("XStream.java close() start...");
		 // Closes without deleting. Only openNextFile deletes files.
		 if (null != stream) {
			 stream.close();
			 stream = null;
		 }
		 if (file != null) {
			 file.close();
			 file = null;
		 }
		 LogWriter.logMessage("XStream.java close() end...");
	}

	/**
	 * @see java.io.InputStream#mark(int)
	 */
	public final synchronized void mark(int readLimit) {
		LogWriter.logMessage("mark");
		stream.mark(readLimit);
	}

	/**
	 * @see java.io.InputStream#markSupported()
	 */public final boolean markSupported() {
		LogWriter.logMessage("markSupported");
		return stream.markSupported();
	}

	/**
	 * @see java.io.InputStream#read(byte[], int, int)
	 */public final int read(byte[] b, int off, int len) throws IOException {
		 try {
			 if (null == stream) {
				 if (!openNextFile()) {
					 // couldn't get the next file
					 return -2;
				 }
			 }
			 // check for end of stream marker
			 if (endMarker) {
	
				 endMarker = false;
				 return -1;
			 }
			 int bytesIn = stream.read(b, off, len);
			 // An empty file is skipped, with a 500 ms pause after each one that is also empty.
			 // Each pass deletes another file, until data arrives or the list runs out.
			 while (-1 == bytesIn) {
				 if (openNextFile()) {
					 // check for end of stream marker
					 if (endMarker) {
						 endMarker = false;
						 return -1;
					 }
					 bytesIn = stream.read(b, off, len);
					 if (-1 == bytesIn) {
						 this.shortPause();
					 }
					 LogWriter.logMessage("XStream read(buf,start,end)\tbuf:"+b.length+"\tstart:"+off+"\tend:"+len);
				 } else {
					 // -2 signals an error
					 return -2;
				 }
			 }
			 bytesRead += bytesIn;
			 return bytesIn;
		 } catch (java.lang.NullPointerException e) {
			 e.printStackTrace();
			 throw new IOException(e.getMessage());
		 }
	}

	/**
	 * @see java.io.InputStream#read(byte[])
	 */
	public final int read(byte[] b) throws IOException {
		try {
			int bytesIn = 0;
			if (null == stream) {
				if (!openNextFile()) {
					// couldn't get the next file
					return -2;
				}
			}
			// check for end of stream marker
			if (endMarker) {
				endMarker = false;
				return -1;
			}
			bytesIn = stream.read(b);
			while (-1 == bytesIn) {
				// end of file, open next one in the list
				if (!openNextFile()) {
					return -2;
				}
				// check for end of stream marker
				if (endMarker) {
					endMarker = false;
					return -1;
				}
				bytesIn = stream.read(b);
				if (-1 == bytesIn) {
					this.shortPause();
				}
			}
			bytesRead += bytesIn;
			return bytesIn;
		} catch (java.lang.NullPointerException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * @see java.io.InputStream#read()
	 */
	public final int read() throws IOException {
		try {
			int indata;
			if (null == stream) {
				if (!openNextFile()) {
					// couldn't get the next file
					return -2;
				}
			}
			// check for end of stream marker
			if (endMarker) {
				endMarker = false;
				return -1;
			}
			indata = stream.read();
			while (-1 == indata) {
				// end of file, open next one in the list
				if (!openNextFile()) {
					return -2;
				}
				// check for end of stream marker
				if (endMarker) {
					endMarker = false;
					return -1;
				}
				indata = stream.read();
				if (-1 == indata) {
					this.shortPause();
				}
			}
			bytesRead++;
			return indata;
		} catch (java.lang.NullPointerException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * @see java.io.InputStream#reset()
	 */
	public final void reset() throws IOException {
		LogWriter.logMessage("reset");	
		stream.reset();			
	}

	/**
	 * @see java.io.InputStream#skip(long)
	 */
	public final long skip(long n) throws IOException {
		LogWriter.logMessage("skip");
		return stream.skip(n);
	}

	/*
	 * Close and delete the current file, then open the next file from the list
	 */
	private synchronized boolean openNextFile() throws IOException {
		LogWriter.logMessage("Open next File, all read size is:"+bytesRead);
		/* Was the old stream closed? */
		if (null != stream) {
			stream.close();
			stream = null;
		}

		if(null!=file){
			LogWriter.logMessage("Delete old swap file!");
			try{
				file.delete();
			}catch(Exception e){
				LogWriter.logMessage("Delete old swap file error!");
			}
			LogWriter.logMessage("Delete old swap file success!");
			file.close();
		}
		file = null;

		if (RadioControl.segmentFiles.size() == 0) {
			LogWriter.logMessage("AudioPool size is 0");
			return false;
		} else {
			int i;
			String next;
			try {
				next = (String) RadioControl.segmentFiles.firstElement();
				LogWriter.logMessage("Open next file:"+next);
				// 47 is '/'. fileName keeps the slash. An entry with no slash is left in the list
				// and the method returns false.
				i = next.lastIndexOf(47);
				if (-1 != i) {
					LogWriter.logMessage("dirIndex is:"+i);
					LogWriter.logMessage("filePath:"+next);
					String fileName = next.substring(i, next.length());
					LogWriter.logMessage("Read file is:"+fileName);
					// an "e" in the file name marks the end of the stream
					int e_index = fileName.indexOf("e");
					// Any 'e' in the name sets the end marker.
					if (e_index != -1) {
						LogWriter.logMessage("Find eMarked file.");
						endMarker = true;
					} else {
						LogWriter.logMessage("Find none eMarked file.");
						endMarker = false;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				// Any failure reading the list stops playback.
				RadioControl.stopPlaying(null);
				return false;
			}
			LogWriter.logMessage("XStream open file:"+next);
			file = (FileConnection) Connector.open(next);
			if (!file.exists()) {
				// drop the missing file, or every later read would try it again
				if(RadioControl.segmentFiles.size()!=0){
					RadioControl.segmentFiles.removeElementAt(0);
				}
				return false;
			} else {
				stream = file.openInputStream();
				if (null != stream) {
					if(RadioControl.segmentFiles.size()!=0){
						RadioControl.segmentFiles.removeElementAt(0);
					}
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * Used to wait for new streams
	 */private static void shortPause() {
		 LogWriter.logMessage("RadioStream shortPause start");
		try {
				Thread.sleep(500L);
		 } catch (InterruptedException e) {
			 e.printStackTrace();
		 }
		LogWriter.logMessage("RadioStream shortPause end");
	}
}
