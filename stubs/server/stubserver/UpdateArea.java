package stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Update check (/sys/ver.do on update.vendor.example for the launcher, id.api.example for the gold
 * box): the request names the app (appName) and its installed version code (version); the reply
 * compares that with the release the server holds for that app.
 * <ul>
 * <li>held version higher: {"code":"100","version":held,"desc":...,"downloadUrl":...}</li>
 * <li>else: {"code":"101","version":held,"desc":...} (the app is the latest)</li>
 * <li>no appName or a version that is no number: HTTP 400.</li>
 * </ul>
 * An app the server holds nothing for is held at the version it sent. The download URL serves that
 * release's package (a zip naming the app and version).
 */
public final class UpdateArea implements Area {
    private static final String DOWNLOAD_HOST = "update.vendor.example";
    private final Map<String, Release> releases = new HashMap<String, Release>();

    private static final class Release {
        final int version;
        final String desc;

        Release(int version, String desc) {
            this.version = version;
            this.desc = desc;
        }
    }

    @Override
    public void register(Routes routes) {
        routes.add("update.vendor.example", "/sys/ver.do", this::check);
        routes.add("id.api.example", "/sys/ver.do", this::check);
        routes.prefix(DOWNLOAD_HOST, "/download/", this::download);
    }

    /** Holds a release of appName with this version code and description. */
    public synchronized void setRelease(String appName, int versionCode, String desc) {
        releases.put(appName, new Release(versionCode, desc));
    }

    private synchronized Reply check(Request request) {
        String app = request.param("appName");
        int sent;
        try {
            sent = Integer.parseInt(request.param("version").trim());
        } catch (RuntimeException e) {
            return Reply.json(400, error("version must be a version code"));
        }
        if (app == null || app.isEmpty()) {
            return Reply.json(400, error("appName missing"));
        }
        Release held = releases.get(app);
        if (held == null) {
            held = new Release(sent, app + " " + sent);
            releases.put(app, held);
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", held.version > sent ? "100" : "101");
        reply.put("version", held.version);
        reply.put("desc", held.desc);
        if (held.version > sent) {
            reply.put("downloadUrl", "http://" + DOWNLOAD_HOST + "/download/" + app + "-" + held.version + ".apk");
        }
        return Reply.json(200, reply);
    }

    private synchronized Reply download(Request request) throws Exception {
        String name = request.path().substring("/download/".length());
        int dash = name.lastIndexOf('-');
        Release held = dash > 0 && name.endsWith(".apk") ? releases.get(name.substring(0, dash)) : null;
        if (held == null || !name.equals(name.substring(0, dash) + "-" + held.version + ".apk")) {
            return Reply.text(404, "no release " + name);
        }
        return Reply.apk("release.txt", name.substring(0, dash) + " " + held.version + "\n" + held.desc + "\n");
    }

    static Map<String, Object> error(String message) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", "400");
        reply.put("msg", message);
        return reply;
    }
}
