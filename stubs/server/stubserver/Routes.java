package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Host and path to handler. A route answers on http and https alike. A host must be listed in
 * stubs/server/hosts.txt, else no name resolves to the server.
 */
public final class Routes {
    private final Set<String> knownHosts;
    private final Map<String, Handler> exact = new LinkedHashMap<String, Handler>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<String, Handler>();

    Routes(Set<String> knownHosts) {
        this.knownHosts = knownHosts;
    }

    /** Answers exactly host + path (the path without its query, e.g. "/sys/ver.do"). */
    public Routes add(String host, String path, Handler handler) {
        put(exact, host, path, handler);
        return this;
    }

    /** Answers every path under host that starts with pathPrefix (e.g. "/folder/bg/"). */
    public Routes prefix(String host, String pathPrefix, Handler handler) {
        put(prefixes, host, pathPrefix, handler);
        return this;
    }

    private void put(Map<String, Handler> map, String host, String path, Handler handler) {
        host = host.toLowerCase();
        if (!knownHosts.contains(host)) {
            throw new IllegalStateException(host + " is not in stubs/server/hosts.txt");
        }
        if (map.put(host + path, handler) != null) {
            throw new IllegalStateException("two routes for " + host + path);
        }
    }

    Handler find(String host, String path) {
        Handler handler = exact.get(host + path);
        if (handler != null) {
            return handler;
        }
        String best = null;
        for (String key : prefixes.keySet()) {
            if ((host + path).startsWith(key) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : prefixes.get(best);
    }
}
