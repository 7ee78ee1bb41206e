package unnamed;

/**
 * An instance of UpdateInfo contains information about
 * the new update from the network response.
 */
public final class UpdateInfo {
    /**
     * The update version.
     */
    private final String version;
    /**
     * The update URL location.
     */
    private final String url;

    /**
     * The jar size and name are parsed but not kept. The URL is the base?imei=<imei> string built
     * by SelfUpdater, not a value from the response.
     */
    public UpdateInfo(final String response) {
        LogWriter.logMessage("self Updater response:" + response);
        String responseString = response.trim();

        url = SelfUpdater.getUpdateUrl();

        parseValue(responseString, "MIDlet-Jar-Size");
        parseValue(responseString, "MIDlet-Name");
        version = parseValue(responseString, "MIDlet-Version");

    }
    /**
     * Nokia Update returns a file in JAD format.
     * We pick the version for the update.
     *
     * @param token string to be searched.
     * @param info the response information retrieved from the server.
     * @return the actual value of the respective of the token.
     */
    private static String parseValue(final String info, final String token) {
        //The value starts after the token and its separator
        int indexOf = info.indexOf(token);
        // Skips the token and one separator character. For "MIDlet-Version: 1.2\n" the value
        // starts at " 1.2" and is trimmed to "1.2".
        int start = indexOf + token.length() + 1;
        String result = "";

        char[] temp = info.toCharArray();

        // The last value of the response has no line end after it
        if (indexOf >= 0 && start < temp.length) {
            result = info.substring(start);
        }

        // The value ends at the first line feed after it. A missing token gives "".
        for (int i = start; indexOf >= 0 && i < temp.length; i++) {
            if (temp[i] == '\n') {
                result = info.substring(start, i);
                //Stop parsing
                break;
            }
        }
        return (result.trim());
    }
    /**
     * Gets the update URL.
     *
     * @return The update URL.
     */
    public final String getUrl() {
        return url;
    }

    /**
     * Gets the update Version.
     *
     * @return The update Version.
     */
    public final String getVersion() {
        return version;
    }
}
