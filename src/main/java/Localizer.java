/*
 * Loads key/value text pairs from /locale.txt into a shared static table once, when the class is
 * first used, and answers lookups from that table. Keys are stored lowercased and values trimmed,
 * and a key with no entry is returned unchanged.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Looks up localized strings from /locale.txt.
 */
public final class Localizer {
    private static Hashtable strings;
    
    static {
        // Building one instance here lets its constructor fill the static table; constructing
        // another later replaces the table with a fresh one.
        new Localizer();
    }

    // read strings resources into resources HashTable
    public Localizer() {
        strings = new Hashtable();
        InputStreamReader r=null;
        try {
            r = new InputStreamReader( Checks.openResource( getClass(),"/locale.txt"), "UTF-8");
            StringBuffer entry = new StringBuffer();
            char[] data = new char[1];
            // Reads one character at a time and ends a line at each '\n'; trim removes any '\r'
            // before it.
            for (int eof = 0; eof == 0;) {
                int length = r.read(data);
                if (length != -1) {
                    if (data[0] == '\n') {
                        String line = entry.toString().trim();
                        entry.setLength(0);
                        // Comment lines starting with '#' and trimmed lines of two characters or
                        // fewer, such as "a=", are skipped.
                        if (line.startsWith("#") || line.length() <= 2) { 
                            continue;
                        }

                        int equal = line.indexOf('=');
                        if (equal == -1) {
                            continue;
                        }

                        // Splits at the first '=', so "Title = A=B" stores key "title" with value
                        // "A=B"; a repeated key overwrites the earlier value.
                        String key = line.substring(0, equal).trim().toLowerCase();
                        String value = line.substring(equal + 1).trim();

                        strings.put(key, value);
                    } else {
                        entry.append(data[0]);
                    }

                } else {
                    eof = 1;
                }
            }

        } catch (Exception e) {
            // A missing /locale.txt leaves the table empty, so every key falls back to itself.
            System.out.println( "Error loading resources: " + e);
        } finally {
             try {
                    if (r != null) r.close();
                } catch (IOException ex) {

                }
        }

    }

    /**
     * Lowercases the argument to match stored keys; a null argument throws NullPointerException.
     */
    public static String localize(String s) {
        String r = (String)strings.get(s.toLowerCase());
        return (r != null) ? r:s;
    }


}
