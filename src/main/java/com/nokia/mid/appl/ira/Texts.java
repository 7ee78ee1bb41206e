/*
 * Serves localized strings by numeric id from a UTF-8 resource that the first get reads whole into
 * a static table; release drops the table so the next get reads it again. The second get fills
 * numbered placeholders from an argument array.
 */
package com.nokia.mid.appl.ira;

import java.io.InputStreamReader;
import java.util.Vector;

/** Localized texts, one per line of /texts.txt (UTF-8), line n = id n; "%0".."%9" take arguments. */
public final class Texts {
    private static String[] table;

    public static String get(int id) {
        String[] t = table;
        // The table is filled on first use; a resource that cannot be opened leaves it empty, so
        // every id then gives "".
        if (t == null) {
            t = table = load();
        }
        return id >= 0 && id < t.length ? t[id] : "";
    }

    public static String get(int id, String[] args) {
        String s = get(id);
        StringBuffer sb = new StringBuffer();
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            int k;
            // Only a '%' followed by a character whose offset from '0' is a valid args index is
            // replaced, e.g. "%1 of %0" with {"a","b"} gives "b of a"; a null argument is dropped,
            // and "%7" with two arguments stays as written.
            if (c == '%' && i + 1 < n && (k = s.charAt(i + 1) - '0') >= 0 && k < args.length) {
                if (args[k] != null) {
                    sb.append(args[k]);
                }
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void release() {
        table = null;
    }

    private static String[] load() {
        Vector v = new Vector();
        try {
            InputStreamReader r = new InputStreamReader(Texts.class.getResourceAsStream("/texts.txt"), "UTF-8");
            StringBuffer sb = new StringBuffer();
            int c;
            do {
                c = r.read();
                // A line ends at each '\n' and '\r' is dropped; at end of stream only a non-empty
                // remainder becomes a last line, so a final newline adds no entry, while blank
                // lines in between keep their ids.
                if (c == '\n' || c < 0 && sb.length() > 0) {
                    v.addElement(sb.toString());
                    sb.setLength(0);
                } else if (c != '\r' && c >= 0) {
                    sb.append((char) c);
                }
            } while (c >= 0);
            r.close();
        } catch (Exception e) {
        }
        String[] t = new String[v.size()];
        v.copyInto(t);
        return t;
    }
}
