package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recommended apps (com.dalvono.cma.recommend), answering from its own catalogue of adverts: apps
 * recommended in the folders of a type (folderType "game", "social"... as the launcher names its
 * folders without "folder_") and on the home screen, with their logos and APKs. A request is a
 * form of params (JSON), uid (a number) and token; anything else is HTTP 400.
 * <ul>
 * <li>https://id.api.appstore.example/ad/fdtlist.do: every advert of the catalogue that is not
 * withdrawn, in data; code 100. Apps of type 2 belong in folders; the others are tasks of the
 * gold box.</li>
 * <li>https://id.api.service.example/ad/position.do (and the same path on id.api.appstore.example):
 * the home-screen adverts of params.position, at most params.pageSize, with their screen place
 * (screenPos "screen,row,column"), in data; code 100.</li>
 * <li>https://id.api.appstore.example/ad/logo/&lt;id&gt;.png: an advert's logo (one colour per id).</li>
 * <li>https://download.appstore.example/apk/&lt;packageName&gt;.apk: the advert's APK; counted.</li>
 * </ul>
 * An advert downloaded from the store (downloadSource 1) has its APK's address in url; one of
 * Google Play (downloadSource 2) its store page.
 */
public final class RecommendArea implements Area {
    static final String STORE_HOST = "id.api.appstore.example";
    static final String SERVICE_HOST = "id.api.service.example";
    static final String DOWNLOAD_HOST = "download.appstore.example";

    /** One recommended app. */
    public static final class Advert {
        public final int id;
        public final String title;
        public final String packageName;
        /** The folder type it is recommended in, or null for the home screen. */
        public final String folderType;
        public final int type;
        public final int downloadSource;
        public final double prize;
        public final int size;
        public final String taskDesc;
        /** Withdrawn adverts are left out of the lists. */
        public boolean withdrawn;

        Advert(int id, String title, String packageName, String folderType, int type, int downloadSource,
                double prize, int size, String taskDesc) {
            this.id = id;
            this.title = title;
            this.packageName = packageName;
            this.folderType = folderType;
            this.type = type;
            this.downloadSource = downloadSource;
            this.prize = prize;
            this.size = size;
            this.taskDesc = taskDesc;
        }

        public String url() {
            return downloadSource == 2 ? "https://play.google.com/store/apps/details?id=" + packageName
                    : "https://" + DOWNLOAD_HOST + "/apk/" + packageName + ".apk";
        }
    }

    private final List<Advert> adverts = new ArrayList<Advert>();
    private final Map<String, Integer> downloads = new LinkedHashMap<String, Integer>();

    public RecommendArea() {
        String[][] folderApps = {
                {"game", "Block Builder"}, {"game", "Kart Racer"}, {"game", "Word Hunt"},
                {"social", "Chat Circle"}, {"social", "Photo Friends"},
                {"media", "Tune Box"}, {"tools", "Quick Torch"}, {"shop", "Deal Finder"}};
        int id = 101;
        for (String[] app : folderApps) {
            String pkg = "com.example.recommend." + app[1].toLowerCase().replace(" ", "");
            adverts.add(new Advert(id, app[1], pkg, app[0], 2, id % 4 == 0 ? 2 : 1, (id % 5) * 0.5,
                    (1 + id % 7) * 1024 * 1024, "Install " + app[1] + " and open it"));
            id++;
        }
        // home-screen apps (position 1) and a task of the gold box
        adverts.add(new Advert(201, "Daily Puzzle", "com.example.recommend.dailypuzzle", null, 2, 1, 1.5,
                3 * 1024 * 1024, "Play one puzzle"));
        adverts.add(new Advert(202, "Cloud Notes", "com.example.recommend.cloudnotes", null, 2, 1, 1.0,
                2 * 1024 * 1024, "Write a note"));
        adverts.add(new Advert(203, "Step Counter", "com.example.recommend.stepcounter", null, 2, 1, 0.5,
                1024 * 1024, "Walk 100 steps"));
        adverts.add(new Advert(301, "Survey Pro", "com.example.recommend.surveypro", null, 1, 1, 2.0,
                1024 * 1024, "Answer a survey"));
    }

    @Override
    public void register(Routes routes) {
        routes.add(STORE_HOST, "/ad/fdtlist.do", this::folderList);
        routes.add(STORE_HOST, "/ad/position.do", this::positionList);
        routes.add(SERVICE_HOST, "/ad/position.do", this::positionList);
        routes.prefix(STORE_HOST, "/ad/logo/", this::logo);
        routes.prefix(DOWNLOAD_HOST, "/apk/", this::apk);
    }

    /** The catalogue (live: a test may withdraw an advert). */
    public synchronized List<Advert> adverts() {
        return Collections.unmodifiableList(adverts);
    }

    /** The adverts recommended in folders of the type, in catalogue order, withdrawn ones left out. */
    public synchronized List<Advert> folderAdverts(String folderType) {
        List<Advert> list = new ArrayList<Advert>();
        for (Advert a : adverts) {
            if (!a.withdrawn && a.type == 2 && folderType.equals(a.folderType)) {
                list.add(a);
            }
        }
        return list;
    }

    public synchronized int downloads(String packageName) {
        Integer n = downloads.get(packageName);
        return n == null ? 0 : n;
    }

    /** The form's params as JSON, or null when the form is not a recommendation request. */
    private static JsonObject params(Request request) {
        try {
            Long.parseLong(String.valueOf(request.param("uid")).trim());
            return request.param("token") == null ? null
                    : JsonParser.parseString(String.valueOf(request.param("params"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Map<String, Object> json(Advert a) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("id", a.id);
        item.put("title", a.title);
        item.put("logo", "https://" + STORE_HOST + "/ad/logo/" + a.id + ".png");
        item.put("taskDesc", a.taskDesc);
        item.put("packageName", a.packageName);
        item.put("prize", a.prize);
        item.put("type", a.type);
        item.put("size", a.size);
        item.put("downloadSource", a.downloadSource);
        item.put("url", a.url());
        item.put("folderType", a.folderType);
        item.put("utStatus", 0);
        return item;
    }

    private synchronized Reply folderList(Request request) {
        if (params(request) == null) {
            return Reply.json(400, UpdateArea.error("params (JSON), uid and token expected"));
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Advert a : adverts) {
            if (!a.withdrawn && (a.type != 2 || a.folderType != null)) {
                data.add(json(a));
            }
        }
        return listed(data);
    }

    private synchronized Reply positionList(Request request) {
        JsonObject params = params(request);
        int position;
        int pageSize;
        try {
            position = Integer.parseInt(params.get("position").getAsString());
            pageSize = Integer.parseInt(params.get("pageSize").getAsString());
        } catch (RuntimeException e) {
            return Reply.json(400, UpdateArea.error("params needs position and pageSize"));
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        // position 1 is the home screen's row of gold apps: screen 0, row 3, columns from 2
        int column = 2;
        for (Advert a : adverts) {
            if (position == 1 && !a.withdrawn && a.type == 2 && a.folderType == null && data.size() < pageSize) {
                Map<String, Object> item = json(a);
                item.put("screenPos", "0,3," + column++);
                data.add(item);
            }
        }
        return listed(data);
    }

    private static Reply listed(List<Map<String, Object>> data) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", 100);
        reply.put("data", data);
        return Reply.json(200, reply);
    }

    private synchronized Reply logo(Request request) throws IOException {
        String name = request.path().substring("/ad/logo/".length());
        for (Advert a : adverts) {
            if (name.equals(a.id + ".png")) {
                int rgb = Color.HSBtoRGB((a.id * 47 % 360) / 360f, 0.65f, 0.9f);
                return Reply.bytes(200, "image/png", Reply.png(96, 96, rgb));
            }
        }
        return Reply.text(404, "no logo " + name);
    }

    private synchronized Reply apk(Request request) throws IOException {
        String name = request.path().substring("/apk/".length());
        for (Advert a : adverts) {
            if (a.downloadSource == 1 && name.equals(a.packageName + ".apk")) {
                downloads.put(a.packageName, downloads(a.packageName) + 1);
                return Reply.apk("app.txt", a.packageName + "\n" + a.title + "\n");
            }
        }
        return Reply.text(404, "no app " + name);
    }
}
