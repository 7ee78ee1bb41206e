/*
 * Turns one raw stream metadata string into a TrackInfo and records it in the recent-song history.
 * run cuts the text at its last semicolon, splits it into tags with IcyTagParser, and uses the
 * first tag whose name contains StreamTitle, attaching the current station's name, URL, a
 * timestamp and its music-store flag. A track with a non-empty name is appended and saved unless
 * it matches the newest history entry, and RadioControl.updateSongInfo is called in both cases.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

final class SongInfoTask implements Runnable {

    private final String songInfo;

    SongInfoTask(String rawSongInfo) {
        this.songInfo = rawSongInfo;
    }

    public final void run() {
        LogWriter.logMessage("SongInfoListener.java getSongInfor run() start...");
        // A string without any semicolon yields no tags, so the task ends here after clearing the
        // lookup thread reference.
        int index = this.songInfo.lastIndexOf(';');
        if (index == -1) {
            IcyTagParser.lookupThread = null;
            return;
        }
        // Text after the last semicolon is dropped and the semicolon put back, so "a;b;junk"
        // becomes "a;b;".
        String rawMeta = songInfo.substring(0, index);
        rawMeta = new StringBuffer().append(rawMeta).append(";").toString();
        try {
            TrackInfo track = null;
            LogWriter.logMessage("Get song info start.");
            Vector tags = IcyTagParser.parseTags(rawMeta);
            if (tags == null) {
                return;
            }
            String tag;
            try {
                for (Enumeration e = tags.elements(); e.hasMoreElements(); ) {
                    tag = (String) e.nextElement();
                    LogWriter.logMessage(new StringBuffer().append("Tag Found: {").append(tag).append("}").toString());
                    int n = tag.indexOf('=');
                    if (n == -1) {
                        continue;
                    }

                    // skip an opening quote around the value
                    int it = n + 1;
                    // Quote stripping example: for StreamTitle='A-B' the '=' is at 11, the opening
                    // quote at 12 moves it to 13, the closing quote at 16 sets ij to 16, and the
                    // value is A-B.
                    if (it < tag.length() && tag.charAt(it) == 39) {
                        ++it;
                    }

                    // drop a closing quote around the value
                    int ij = tag.length();
                    if (ij > it && tag.charAt(ij - 1) == 39) {
                        ij = tag.length() - 1;
                    }
                    if (n == -1 || it == -1 || ij == -1) {
                        return;
                    }
                    String tagName = tag.substring(0, n);
                    String value = tag.substring(it, ij);
                    LogWriter.logMessage(new StringBuffer().append
                                   ("SongInfoListener.java Song Information Found:"
                                    + "tag = ").append(tagName).append("value = ").append(value).toString());
                    // Only the first tag whose name contains StreamTitle is used; the loop breaks
                    // after building it.
                    if ((tagName.indexOf("StreamTitle")) != -1) {
                        track = new TrackInfo();
                        int i = -1;
                        // The value splits at the first hyphen without trimming, so "Artist -
                        // Song" gives artist "Artist " and name " Song"; with no hyphen the whole
                        // value is the name.
                        i = value.indexOf("-");
                        if ((-1 != i)) {
                            track.setArtist(value.substring(0, i));
                            track.setName(value.substring(i + 1));
                        } else {
                            track.setName(value);
                        }

                        track.setSid(RadioControl.currentStation.getName());
                        track.setStation
                        (RadioControl.currentStation.getUrl());
                        track.setLastPlayed(Clock.timestamp());
                        boolean ovi = RadioControl.currentStation.isMusicStoreEnabled();
                        if (ovi) {
                            track.setOviEnabled(1);
                        } else {
                            track.setOviEnabled(0);
                        }
                        break;
                    }

                }

            } catch (Exception ie) {
                LogWriter.logMessage(new StringBuffer().append("Error while "
                                                         + "getSongInfo(byte[]):").append(ie.getMessage()).toString());
                ie.printStackTrace();
            }
            // Only the newest entry is compared, so a repeat of the current song is neither added
            // nor saved again, though an older duplicate still is.
            if (track != null && (track.getName()).length() != 0) {
                TrackInfo prevTrack;

                if ((RadioControl.recentSongs.size()) > 0) {
                    prevTrack = (TrackInfo) RadioControl.recentSongs.lastElement();
                    if (!prevTrack.isSameTrack(track)) {
                        RadioControl.recentSongs.addElement(track);
                        IcyTagParser.saveRecentSongs(RadioControl.recentSongs);
                    }
                } else {
                    RadioControl.recentSongs.addElement(track);
                    IcyTagParser.saveRecentSongs(RadioControl.recentSongs);
                }

                RadioControl.updateSongInfo(track);
            }
            IcyTagParser.lookupThread = null;
            LogWriter.logMessage("Get song info end.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
