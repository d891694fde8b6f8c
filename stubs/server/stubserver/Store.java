/*
 * Part of the backend replacement (see BackendServer): the in-memory state every endpoint works on.
 * Later endpoints add their own collections here.
 */
package stubserver;

import java.util.HashMap;
import java.util.Map;

public class Store {
    /** Uploaded pictures by the relative path the app stores and later prefixes with a context root. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int nextId = 1;

    public int newId() {
        return nextId++;
    }
}
