/*
 * Builds an XML usage report on the device file system from three append-only log files holding
 * session, browse and NMS-event records. Each record method first clears the cache if the
 * directory at RadioConfig.directories index 4 has grown past 2 MiB, then appends one record to
 * its log file (indexes 12, 13 and 14). generateRadioReport later recreates the report file (index
 * 11) and streams each log into it chunk by chunk, copying only complete records and carrying any
 * partial tail into the next read. All methods share the static stream, connection and
 * record-position fields, so calls have to run one after another.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import com.nokia.mid.appl.ira.RadioConfig;

public final class ReportWriter {
	/**
	 * Initial read buffer size for generateRadioReport; makeRoom doubles the buffer when one
	 * unfinished record fills it, so records longer than this still get through.
	 */
	private static final int BUF_SIZE_BYTES = 1024;
	
	/**
	 * Shared by every public method: each sets these at the start and sets them back to null when
	 * done, so a call overlapping another would overwrite its open handles.
	 */
	private static DataOutputStream outputStream = null;
	private static DataInputStream inputStream = null;
	
	private static FileConnection connection = null;

	// Position of the <tag> in report
	private static int recordStart = 0;

	// Position of the closed tag '</tag>' in report
	private static int recordEnd = 0;

	/**
	 * Deletes the report file and the three log files (directories indexes 11 to 14) one after
	 * another, each through its own connection. An IOException stops the sequence, so files after
	 * the failing one stay in place; the finally block closes the connection the variable last
	 * held.
	 */
	public static void deleteReportFiles() {
		FileConnection connection = null;
		try {
			connection = (FileConnection) Connector
					.open(RadioConfig.directories[11]);
			if (connection.exists()) {
				connection.delete();
			}
			connection.close();
			connection = null;

			connection = (FileConnection) Connector
					.open(RadioConfig.directories[12]);

			if (connection.exists()) {
				connection.delete();
			}
			connection.close();
			connection = null;

			connection = (FileConnection) Connector
					.open(RadioConfig.directories[13]);

			if (connection.exists()) {
				connection.delete();
			}
			connection.close();
			connection = null;

			connection = (FileConnection) Connector
					.open(RadioConfig.directories[14]);

			if (connection.exists()) {
				connection.delete();
			}
			connection.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Appends the session report to the session log file.
	 */
	public static void saveSessionReport(StationPage sessionInfo) {
		// Runs in two separate steps, a cache-size check and then an append; a failure in the
		// check only logs a warning, so the append still happens.
		LogWriter.logMessage("saveSessionReport");
		
		// check file size
		connection = null;
		outputStream = null;
		
		try {
			// verify cache size
			connection = (FileConnection) Connector.open(RadioConfig.directories[4]);
			if (connection.exists() && connection.isDirectory()) {
				long size = connection
						.directorySize(true);
				// 2097152 bytes is 2 MiB (2 * 1024 * 1024); directorySize(true) counts files in
				// subdirectories too, so the limit applies to the whole cache tree.
				if (size > 2097152L) {
					Clock.clearCache();
				}
			}
		} catch (IOException e) {
			LogWriter.logWarning("IO Exception while check cache size");
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Nulling the shared field here lets the second step's finally block tell whether
				// that step opened a connection of its own.
				connection = null;
			}
		}

		// save the session report instance
		try {
			connection = (FileConnection) Connector.open(RadioConfig.directories[12]);
			// Creating the file on first use lets the first session start a new log.
			if (!connection.exists()) {
				connection.create();
			}
			// Opening the stream at an offset of fileSize() positions it at the end, so each call
			// appends after the records already there instead of overwriting them.
			outputStream = new DataOutputStream(connection
					.openOutputStream(connection.fileSize()));
			outputStream.write(SessionRecord.serializeSession(
					sessionInfo).getBytes("UTF-8"));
			outputStream.flush();

		} catch (IOException e) {
			// On a write failure the cache is cleared and this session record is dropped; nothing
			// is retried.
			Clock.clearCache();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					LogWriter.logError("Fail to close outputStream: ");
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LogWriter.logError("Writing failed to close file:  ");
				}
			}
			// Both fields go back to null even if closing failed, so the next call does not see
			// this call's handles.
			outputStream = null;
			connection = null;
		}
	}

	/**
	 * Adds a browse log record to file.
	 */
	public static void recordBrowseLogReport(StringTriple info) {
		// Same two steps as saveSessionReport, but the record text is assembled here.
		LogWriter.logMessage("recordBrowseLogReport");
		connection = null;
		outputStream = null;
		try {
			// verify cache size
			connection = (FileConnection) Connector.open(RadioConfig.directories[4]);
			if (connection.exists() && connection.isDirectory()) {
				long size = connection
						.directorySize(true);
				if (size > 2097152L) {
					Clock.clearCache();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			LogWriter.logWarning("IO Exception while check cache size");
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				connection = null;
			}
		}

		try {
			connection = (FileConnection) Connector.open(RadioConfig.directories[13]);
			if (!connection.exists()) {
				connection.create();
			}

			outputStream = new DataOutputStream(connection
					.openOutputStream(connection.fileSize()));

			StringTriple binfo = info;
			// Builds one self-closing element in which each null value leaves its attribute out;
			// for example title "a", key null and value "b" give <browse url="a"
			// currentNetwork="b"/>.
			StringBuffer buffer = new StringBuffer();
			// browse
			buffer.append("<").append("browse");
			String tmp = binfo.getTitle();

			if (tmp != null) {
				buffer.append(" ").append("url=").append("\"").append(
						Clock.escape(tmp)).append("\"");
			}

			tmp = binfo.getKey();

			if (tmp != null) {
				buffer.append(" ").append("timeStamp=").append("\"").append(
						Clock.escape(tmp)).append("\"");
			}

			tmp = binfo.getValue();

			if (tmp != null) {
				buffer.append(" ").append("currentNetwork=")
						.append("\"").append(Clock.escape(tmp)).append(
								"\"");
			}

			// finished with assembling the information, close the start tag
			buffer.append("/>");

			// The record ends with "/>", which is the end marker writeSelfClosingRecords looks for
			// when the report is built.
			outputStream.write(buffer.toString().getBytes("UTF-8"));
			outputStream.flush();

		} catch (IOException e) {
			// As in saveSessionReport, an IOException clears the cache and drops this record.
			Clock.clearCache();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					LogWriter.logError("Fail to close outputStream: ");
				}
				outputStream = null;
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LogWriter.logError("Writing failed to close file:  ");
				}
				connection = null;
			}
		}
	}

	/**
	 * add nms log record to file
	 * 
	 * @param group
	 */
	public static void recordNmsEventReport(StationGroup group) {
		// group must not be null: only IOException is caught, so a null group ends the method with
		// an exception after the log file was opened, and the finally block still closes it.
		LogWriter.logMessage("recordNmsEventReport");
		connection = null;
		outputStream = null;
		try {
			connection = (FileConnection) Connector.open(RadioConfig.directories[4]);
			if (connection.exists() && connection.isDirectory()) {
				long size = connection
						.directorySize(true);
				if (size > 2097152L) {
					Clock.clearCache();
				}
			}
		} catch (IOException e) {
			LogWriter.logWarning("IO Exception while check cache size");
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				connection = null;
			}
		}

		try {
			connection = (FileConnection) Connector.open(RadioConfig.directories[14]);
			if (!connection.exists()) {
				connection.create();
			}
			outputStream = new DataOutputStream(connection
					.openOutputStream(connection.fileSize()));

			// An NMS event is a start tag and a matching end tag, because generateRadioReport
			// copies it with writeTaggedRecords, which looks for "</nmsEvent>". Example: title
			// "t", subtitle null, description "d" and no station give <nmsEvent timeStamp="t"
			// type="d"></nmsEvent>.
			StringBuffer buffer = new StringBuffer();

			StationGroup eventGroup = group;
			String tmp;
			buffer.append("<").append("nmsEvent");

			tmp = eventGroup.getTitle();
			if (tmp != null) {
				buffer.append(" ").append("timeStamp=").append("\"").append(
						Clock.escape(tmp)).append("\"");
			}
			tmp = eventGroup.getSubtitle();

			if (tmp != null) {
				buffer.append(" ").append("channelid=").append("\"").append(
						Clock.escape(tmp)).append("\"");
			}
			tmp = eventGroup.getDescription();

			if (tmp != null) {
				buffer.append(" ").append("type=").append("\"").append(
						Clock.escape(tmp)).append("\"");
			}
			buffer.append(">");

			// The single Station from getStations becomes an empty operator child; its name and
			// URL fill the currentNetwork and homeOperator attributes, each left out when null.
			Station oper = eventGroup.getStations();
			if (oper != null) {
				buffer.append("<").append("operator");
				tmp = oper.getName();
				if (tmp != null) {
					buffer.append(" ").append("currentNetwork=").append(
							"\"").append(Clock.escape(tmp)).append("\"");
				}
				tmp = oper.getUrl();
				if (tmp != null) {
					buffer.append(" ").append("homeOperator=").append(
							"\"").append(Clock.escape(tmp)).append("\"");
				}
				buffer.append("/>");
			}
			buffer.append("</").append("nmsEvent").append(">");

			outputStream.write(buffer.toString().getBytes("UTF-8"));
			outputStream.flush();

		} catch (IOException e) {
			Clock.clearCache();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					LogWriter.logError("Fail to close outputStream: ");
				}
				outputStream = null;
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					LogWriter.logError("Writing failed to close file:  ");
				}
				connection = null;
			}
		}

	}

	// This method generate complete xml report file using session report,
	// browse log report and NMS report. for every complete report xml file,
	// there will be three parts for example:
	// <radioReport ver="1.0" IRID="127837837" id="3783789">
	// ...............................................
	// <session>
	//
	// </session>
	// ...............................................
	// <browseLog>
	//
	// </browseLog>
	// ...............................................
	// <nmsLog>
	//
	// </nmsLog>
	// ...............................................
	// </radioReport>
	public static boolean generateRadioReport() {
		// hasBrowse and hasNms record whether a wrapper start tag was written, so the matching end
		// tag is written only then.
		boolean hasBrowse = false;
		boolean hasNms = false;
		LogWriter.logMessage("generateRadioReport() start....");
		// readSize is the byte count of the last read, bufHeadLen the number of carried-over bytes
		// of an unfinished record at the front of buf, and offset the position those bytes were
		// moved from.
		int readSize = 0;
		int offset = 0;
		int bufHeadLen = 0;

		try {
			FileConnection reportConnection = null;
			StringBuffer buffer = new StringBuffer();
			outputStream = null;
			connection = null;
			inputStream = null;
			try {
				reportConnection = (FileConnection) Connector.open(RadioConfig.directories[11]);
				// The report is rebuilt from scratch on every call: any old file is deleted before
				// a new empty one is created.
				if (reportConnection.exists()) {
					reportConnection.delete();
				}
				reportConnection.create();
				outputStream = reportConnection.openDataOutputStream();
			} catch (IOException e) {
				LogWriter.logError("read file error");
				return false;
			} finally {
				// Closing the connection here leaves outputStream usable, since under the Generic
				// Connection Framework a connection stays open until the streams opened from it
				// are closed.
				if (reportConnection != null) {
					try {
						reportConnection.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					reportConnection = null;
				}
			}

			// add Session info
			// if there are session logs, generate report entry for each one

			LogWriter.logMessage("_________________session________________________");
			byte[] buf = new byte[BUF_SIZE_BYTES];

			try {
				DataOutputStream outputDataStream = outputStream;
				buffer = new StringBuffer();
				// Header: XML declaration plus the radioReport start tag with the fixed version
				// 1.0, the IRID when Clock.getIrid returns one, and RadioConfig.deviceId.
				buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				buffer.append("<").append("radioReport");
				String tmp = "1.0";
				int i = 0;
				if (tmp != null) {
					buffer.append(" ").append("ver=").append("\"").append(tmp)
							.append("\"");
				}
				tmp = Clock.getIrid();
				if (tmp != null) {
					buffer.append(" ").append("IRID=").append("\"").append(tmp)
							.append("\"");
				}
				buffer.append(" ").append("id=").append("\"").append(
						RadioConfig.deviceId).append(
						"\"");
				buffer.append(">");
				outputDataStream.write(buffer.toString().getBytes("UTF-8"));

				try {

					connection = (FileConnection) Connector
							.open(RadioConfig.directories[12]);
					// Session records go straight into radioReport with no wrapper element, and a
					// missing session log just leaves that part out.
					if (connection.exists()) {
						inputStream = connection.openDataInputStream();
						LogWriter.logMessage("begin to write session log");
						// Each read fills buf after the carried-over bytes, so the parser always
						// sees the unfinished record from the previous chunk followed by the new
						// data.
						while ((readSize = inputStream.read(buf, bufHeadLen,
								buf.length - bufHeadLen)) != -1) {

							// Stopping mid-report returns false and leaves the report without its
							// closing tags; the finally blocks still close the streams.
							if (DataCache.stopped) {
								return false;
							}

							// Copies every complete session record in the first readSize +
							// bufHeadLen bytes and leaves recordEnd just past the last one.
							if (writeTaggedRecords(buf, readSize + bufHeadLen,
									"session",
									outputStream)) {
								offset = recordEnd;
								// Bytes after the last complete record are kept: with a 1024-byte
								// buffer, bufHeadLen 0, readSize 1024 and recordEnd 1000,
								// bufHeadLen becomes 24 and bytes 1000..1023 move to the front. If
								// no record ended, recordEnd is 0 and all 1024 bytes stay.
								bufHeadLen = readSize + bufHeadLen - offset;
								LogWriter.logMessage("readSize = " + readSize);
								LogWriter.logMessage("offset = recordEnd = " + recordEnd);
								LogWriter.logMessage("bufHeadLen = " + bufHeadLen);
								// Copying forward from index 0 works because each source byte lies
								// at or after its destination, so no byte is overwritten before it
								// is read.
								for (i = 0; i < bufHeadLen; i++) {
									LogWriter.logMessage("buffer moved buffer moved buffer moved buffer moved buffer moved buffer moved");
									buf[i] = buf[i + offset];
								}
								// a record longer than the buffer needs more room
								buf = makeRoom(buf, bufHeadLen);
								LogWriter.logMessage("buf.length - bufHeadLen = "
										+ (buf.length - bufHeadLen));
							} else {
								// false only comes from invalid arguments or a failed write, and
								// stops reading this log.
								break;
							}
						}
					}
				} catch (Exception e) {
					// Errors while reading a log are only logged; the method goes on with the next
					// section and can still return true.
					LogWriter.logWarning("Exception for session log file " + e.getMessage());
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						inputStream = null;
					}
					if (connection != null) {
						try {
							connection.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						connection = null;
					}
				}

				// A tail still carried at end of file is an unfinished record and is dropped; each
				// log starts with an empty carry.
				bufHeadLen = 0;
				// write browse log into "radioReport"
				try {

					connection = (FileConnection) Connector
							.open(RadioConfig.directories[13]);

					if (connection.exists()) {
						// The browseLog wrapper is written whenever the log file exists, even if
						// it holds no complete record.
						hasBrowse = true;
						buffer.delete(0, buffer.length());
						buffer.append("<").append("browseLog");
						buffer.append(">");
						inputStream = connection.openDataInputStream();

						LogWriter.logMessage("begin to write browse log");
						outputStream.write(buffer.toString().getBytes());
						while ((readSize = inputStream.read(buf, bufHeadLen,
								buf.length - bufHeadLen)) != -1) {
							if (DataCache.stopped) {
								return false;
							}
							// Browse records are self-closing, so their end marker is "/>" rather
							// than a closing tag.
							if (writeSelfClosingRecords(buf,
									readSize + bufHeadLen, "browse",
									outputStream)) {
								offset = recordEnd;
								bufHeadLen = readSize + bufHeadLen - offset;
								LogWriter.logMessage("readSize = " + readSize);
								LogWriter.logMessage("offset = recordEnd = " + recordEnd);
								LogWriter.logMessage("bufHeadLen = " + bufHeadLen);
								for (i = 0; i < bufHeadLen; i++) {
									LogWriter.logMessage("buffer moved buffer moved buffer moved buffer moved buffer moved buffer moved");
									buf[i] = buf[i + offset];
								}
								// a record longer than the buffer needs more room
								buf = makeRoom(buf, bufHeadLen);
								LogWriter.logMessage("buf.length - bufHeadLen = "
										+ (buf.length - bufHeadLen));
							} else {
								break;
							}
						}

					}
				} catch (Exception e) {
					LogWriter.logWarning("Exception for browse log file " + e.getMessage());
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							// ignore
						}
						inputStream = null;
					}
					if (connection != null) {
						try {
							connection.close();

						} catch (IOException e) {
							// ignore
						}
						connection = null;
					}
				}
				if (hasBrowse) {
					buffer.delete(0, buffer.length());
					buffer.append("</").append("browseLog");
					buffer.append(">");
					outputStream.write(buffer.toString().getBytes());
				}
				// write NMS Event log into "radioReport"
				bufHeadLen = 0;
				try {
					connection = (FileConnection) Connector.open(RadioConfig.directories[14]);
					if (connection.exists()) {
						hasNms = true;
						buffer.delete(0, buffer.length());
						buffer.append("<").append("nmsLog");
						buffer.append(">");
						outputStream.write(buffer.toString().getBytes());
						inputStream = connection.openDataInputStream();
						LogWriter.logMessage("begin to write nms log");
						while ((readSize = inputStream.read(buf, bufHeadLen,
								buf.length - bufHeadLen)) != -1) {
							if (DataCache.stopped) {
								return false;
							}
							// NMS events are full elements again, so the tagged variant is used
							// here.
							if (writeTaggedRecords(buf, readSize + bufHeadLen,
									"nmsEvent", outputStream)) {
								offset = recordEnd;
								bufHeadLen = readSize + bufHeadLen - offset;
								LogWriter.logMessage("readSize = " + readSize);
								LogWriter.logMessage("offset = recordEnd = " + recordEnd);
								LogWriter.logMessage("bufHeadLen = " + bufHeadLen);
								for (i = 0; i < bufHeadLen; i++) {
									LogWriter.logMessage("buffer moved buffer moved buffer moved buffer moved buffer moved buffer moved");
									buf[i] = buf[i + offset];
								}
								// a record longer than the buffer needs more room
								buf = makeRoom(buf, bufHeadLen);
								LogWriter.logMessage("buf.length - bufHeadLen = "
										+ (buf.length - bufHeadLen));
							} else {
								break;
							}
						}

					}

				} catch (Exception e) {
					LogWriter.logWarning("Exception for nms log file " + e.getMessage());
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							// ignore
						}
						inputStream = null;
					}

					if (connection != null) {
						try {
							connection.close();
						} catch (IOException e) {
						}
						connection = null;
					}
				}
				if (hasNms) {
					buffer.delete(0, buffer.length());
					buffer.append("</").append("nmsLog");
					buffer.append(">");
					outputStream.write(buffer.toString().getBytes());
				}

				// Reached after all three sections, including ones whose reading failed, so the
				// closing tag follows whatever records were copied.
				buffer.delete(0, buffer.length());
				buffer.append("</").append("radioReport");
				buffer.append(">");
				outputStream.write(buffer.toString().getBytes());
			} catch (IOException e) {
				// An IOException here comes from writing the header, a wrapper tag or the closing
				// tag; the cache is cleared and false returned.
				LogWriter.logError("IO Error IO Error IO Error IO Error IO Error IO Error IO Error");
				Clock.clearCache();
				return false;
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (Exception e) {
						LogWriter.logError("Fail to close inputStream");
					}
					outputStream = null;
				}
				if (reportConnection != null) {
					try {
						reportConnection.close();
					} catch (Exception e) {
						LogWriter.logError("Reading failed to close file");
					}
				}

			}

			return true;

		} catch (Exception e) {
			// Any other exception escaping the block above also gives false.
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Gives a buffer twice as long, holding the first used bytes, when those fill the buffer.
	 */
	private static byte[] makeRoom(byte[] buf, int used) {
		// Only a buffer completely full of carried bytes grows: with 1024 bytes and used 1024 it
		// returns a 2048-byte array holding those bytes, so the next read has 1024 free bytes;
		// otherwise the same array comes back.
		if (used < buf.length) {
			return buf;
		}
		byte[] bigger = new byte[buf.length * 2];
		System.arraycopy(buf, 0, bigger, 0, used);
		return bigger;
	}

	/**
	 * Copies to outputs every complete <tag ...>...</tag> record in the first size bytes of buf,
	 * in order, and leaves recordEnd just past the last closing tag found, or 0 when none. Returns
	 * true even when nothing was found; false only for null arguments, a non-positive size or a
	 * failed write.
	 */
	private static boolean writeTaggedRecords(byte[] buf, int size, String tag,
			DataOutputStream outputs) {
		if (outputs == null || tag == null || size <= 0) {
			return false;
		}
		String stringBuf;
		try {
			// one char per byte, so that the positions found are byte offsets in buf
			stringBuf = new String(buf, 0, size, "ISO-8859-1");
		} catch (IOException e) {
			return false;
		}
		StringBuffer startTag = new StringBuffer(); // <tag 
		StringBuffer endTag = new StringBuffer(); // </tag>
		// The start positions of the records found in this buffer
		Vector startPositions = new Vector();
		recordEnd = 0;
		recordStart = 0;
		// The start tag includes a trailing space, so only records whose start tag carries at
		// least one attribute are matched.
		startTag.append("<").append(tag).append(" ");
		endTag.append("</").append(tag).append(">");

		LogWriter.logMessage("____________find func: startTag is  " + startTag);
		int index = -1;
		// Each outer pass finds the next closing tag after the previous record and moves recordEnd
		// past it.
		while (-1 != (index = stringBuf.substring(recordEnd, size).indexOf(
				endTag.toString()))) {
			// Mark this record as closed.
			recordEnd += index + endTag.length();
			// Searches from recordStart to just before the closing tag; every start tag found is
			// pushed, and the last one, the nearest start before this end, is used. Example:
			// <session a="1">x</session> gives recordEnd 26 and a search range of 0..15, which
			// finds the start at 0.
			while (-1 != (index = stringBuf.substring(recordStart,
					recordEnd - endTag.length() - 1).indexOf(
					startTag.toString()))) {
				recordStart += index;

				startPositions.addElement(new Integer(recordStart));

				recordStart += startTag.length();
			}

			// A closing tag with no start tag in range writes nothing; its bytes are still passed
			// over.
			if (!startPositions.isEmpty()) {
				try {
					recordStart = ((Integer) startPositions.lastElement())
							.intValue();
					LogWriter.logMessage("start position is " + recordStart);
					LogWriter.logMessage("end posiotion is " + recordEnd);

					// Re-encoding with ISO-8859-1 gives back the exact original bytes, so UTF-8
					// text inside the record is copied unchanged.
					outputs.write(stringBuf
							.substring(recordStart, recordEnd).getBytes("ISO-8859-1"));

				} catch (IOException e) {
					LogWriter.logError("IO Exception while trying to write a record into usage report file !!!!!!");
					return false;
				} finally {
					LogWriter.logMessage("remove all elements from the start elements stack........");
					startPositions.removeAllElements();
				}
			}
			// Set start position to the end of the previous record
			recordStart = recordEnd;
		}
		return true;
	}

	/**
	 * Works like writeTaggedRecords, but a record ends at the first "/>" after the previous
	 * record, which fits one-element records such as <browse .../>.
	 */
	private static boolean writeSelfClosingRecords(byte[] buf, int size,
			String tag, DataOutputStream outputs) {
		if (outputs == null || tag == null || size <= 0) {
			return false;
		}
		String stringBuf;
		try {
			// one char per byte, so that the positions found are byte offsets in buf
			stringBuf = new String(buf, 0, size, "ISO-8859-1");
		} catch (IOException e) {
			return false;
		}
		StringBuffer startTag = new StringBuffer(); // <tag 
		String endTag = "/>";
		// The start positions of the records found in this buffer
		Vector startPositions = new Vector();
		recordEnd = 0;
		recordStart = 0;
		startTag.append("<").append(tag).append(" ");

		int index = -1;
		while (-1 != (index = stringBuf.substring(recordEnd, size).indexOf(
				endTag))) {
			// Mark this record as closed.
			recordEnd += index + endTag.length();
			// The search range stops one byte before "/>", which still holds the whole "<browse "
			// start of any record with attributes.
			while (-1 != (index = stringBuf.substring(recordStart,
					recordEnd - endTag.length() - 1).indexOf(
					startTag.toString()))) {
				recordStart += index;

				startPositions.addElement(new Integer(recordStart));

				recordStart += startTag.length();
			}

			if (!startPositions.isEmpty()) {
				try {
					recordStart = ((Integer) startPositions.lastElement())
							.intValue();

					outputs.write(stringBuf
							.substring(recordStart, recordEnd).getBytes("ISO-8859-1"));
				} catch (IOException e) {
					LogWriter.logError("IO Exception while trying to write a record into usage report file !!!!!!");
					return false;
				} finally {
					LogWriter.logMessage("remove all elements from the start elements stack........");
					startPositions.removeAllElements();
				}
			}
			// Set start position to the end of the previous record
			recordStart = recordEnd;
		}
		// As in the tagged variant, recordEnd now marks where the unfinished tail begins for
		// generateRadioReport.
		return true;
	}
}
