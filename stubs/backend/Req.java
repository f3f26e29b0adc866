// Stand-in for the app's backend (cannot be had here): one incoming call.
package backend;

import java.util.HashMap;
import java.util.Map;

class Req {
    String path;
    /** urlencoded body and query parameters (multipart: part name -> file name) */
    final Map<String, String> form = new HashMap<>();
    /** multipart uploads: part name -> bytes */
    final Map<String, byte[]> files = new HashMap<>();
    /** the token's account; null on open routes */
    Account user;
    String token;

    /** the value, or null when absent */
    String str(String k) {
        return form.get(k);
    }

    /** int value; def when absent, empty or not a number */
    int num(String k, int def) {
        String v = form.get(k);
        try {
            return v == null || v.trim().isEmpty() ? def : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** double value; def when absent, empty or not a number */
    double num(String k, double def) {
        String v = form.get(k);
        try {
            return v == null || v.trim().isEmpty() ? def : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** {pageNO (default 1), everyPageCount (default 10)} */
    int[] page() {
        return new int[]{Math.max(num("page.pageNO", 1), 1), Math.max(num("page.everyPageCount", 10), 1)};
    }
}
