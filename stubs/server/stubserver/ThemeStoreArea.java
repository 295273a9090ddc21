package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The theme store (com.calrenor.elegant, THEME_URL_BASE http://api.launcher.example/client/),
 * answering from its own catalogue: 40 themes in 6 categories, 5 subjects that each gather some
 * themes, and the download count of every theme. Every reply is {"data": {"code": ..., ...}}.
 * <ul>
 * <li>theme/newest/lastest.do: themes, newest first; theme/newest/hottest.do: most downloaded
 * first; theme/newest/lastestByType.do?type=: one category's, newest first. A page is pageSize
 * themes (default 18) after the theme whose orderNum is sent (none: from the start), in
 * data.themes; code "100".</li>
 * <li>theme/newest/typelist.do: the categories, data.typeList.</li>
 * <li>themearea/list.do: the subjects by weight, pageSize after the one of themeAreaId (sent
 * "0": from the start), data.themeAreaList; themearea/themes.do?themeAreaId=: that subject's
 * themes, paged as the lists.</li>
 * <li>themesearch/search.do?k=&amp;page=: the themes whose title holds the word k (any case),
 * page (from 1) of pageSize; code "200", or "100" when no theme matches. Counts a search of k.</li>
 * <li>themesearch/hotwords.do: the hot words' CSV, in data: csv_url, csv_md5 (its MD5, hex) and
 * create_time (when the list last changed, ms); code "100". The hot words are the words of the
 * catalogue's titles, the most searched first (equal counts: catalogue order).</li>
 * <li>themesearch/hotwords/&lt;create_time&gt;.csv: the hot words as they are now, one line of
 * quoted words with commas (the time only names each file apart).</li>
 * <li>theme/new/relatedThemes.do?id=: the themes of the same category as the theme of id (not
 * itself), newest first, pageSize of them (default 9), in data.themes; code "100".</li>
 * <li>home/get.do: data.homeDatas with the picks header pictures (themeItems, each with the theme
 * it shows) and the DIY banner (diyBannerItem).</li>
 * <li>theme/file/&lt;id&gt;.amr: the theme's file (a zip theme package); theme/image/&lt;name&gt;.png:
 * a picture of the catalogue (one colour per name).</li>
 * <li>http://api.stats-host.example/client/theme/download.do?id=: counts a finished download of
 * the theme (its place in hottest.do follows).</li>
 * </ul>
 * A missing or wrong number (pageSize, page, orderNum), an unknown type, subject or theme: HTTP 400
 * or 404.
 */
public final class ThemeStoreArea implements Area {
    static final String HOST = "api.launcher.example";
    static final String BASE = "http://" + HOST + "/client/";
    private static final String STATS_HOST = "api.stats-host.example";
    private static final int PAGE_SIZE = 18;

    private static final String[] WORDS = {"Ocean", "Forest", "Night", "Autumn", "Neon", "Desert", "Snow", "Sunset"};
    private static final String[] KINDS = {"Blue", "Dream", "Glow", "Wave", "Stone"};
    private static final String[] CATEGORIES = {"Nature", "City", "Abstract", "Dark", "Colorful", "Simple"};
    private static final String[] SUBJECTS = {"Sea and sky", "Cold days", "Bright lights", "Quiet places", "Warm tones"};

    private final List<Theme> themes = new ArrayList<Theme>();
    private final List<Subject> subjects = new ArrayList<Subject>();
    /** Searches by word, in lower case. */
    private final Map<String, Integer> searches = new LinkedHashMap<String, Integer>();
    private String hotWordsCsv = "";
    private long hotWordsTime;

    private static final class Theme {
        final int id;
        final String title;
        final int type;
        int downloads;

        Theme(int id, String title, int type, int downloads) {
            this.id = id;
            this.title = title;
            this.type = type;
            this.downloads = downloads;
        }
    }

    private static final class Subject {
        final int id;
        final int weight;
        final String name;
        final List<Theme> themes = new ArrayList<Theme>();

        Subject(int id, int weight, String name) {
            this.id = id;
            this.weight = weight;
            this.name = name;
        }
    }

    public ThemeStoreArea() {
        int id = 1;
        for (String kind : KINDS) {
            for (String word : WORDS) {
                themes.add(new Theme(id, word + " " + kind, id % CATEGORIES.length + 1, id * 37 % 100));
                id++;
            }
        }
        for (int s = 0; s < SUBJECTS.length; s++) {
            Subject subject = new Subject(s + 1, (SUBJECTS.length - s) * 10, SUBJECTS[s]);
            for (Theme theme : themes) {
                if (theme.id % SUBJECTS.length == s) {
                    subject.themes.add(theme);
                }
            }
            subjects.add(subject);
        }
    }

    @Override
    public void register(Routes routes) {
        routes.add(HOST, "/client/theme/newest/lastest.do", r -> page(r, newest(themes)));
        routes.add(HOST, "/client/theme/newest/hottest.do", r -> page(r, hottest()));
        routes.add(HOST, "/client/theme/newest/lastestByType.do", this::byType);
        routes.add(HOST, "/client/theme/newest/typelist.do", this::categories);
        routes.add(HOST, "/client/themearea/list.do", this::subjects);
        routes.add(HOST, "/client/themearea/themes.do", this::subjectThemes);
        routes.add(HOST, "/client/themesearch/search.do", this::search);
        routes.add(HOST, "/client/themesearch/hotwords.do", this::hotWordsFile);
        routes.prefix(HOST, "/client/themesearch/hotwords/", r -> Reply.bytes(200, "text/csv",
                hotWordsCsv().getBytes(StandardCharsets.UTF_8)));
        routes.add(HOST, "/client/theme/new/relatedThemes.do", this::related);
        routes.add(HOST, "/client/home/get.do", this::home);
        routes.prefix(HOST, "/client/theme/file/", this::file);
        routes.prefix(HOST, "/client/theme/image/", this::image);
        routes.add(STATS_HOST, "/client/theme/download.do", this::downloaded);
    }

    /** Titles of the catalogue, newest first (the order of theme/newest/lastest.do). */
    public synchronized List<String> newestTitles() {
        List<String> titles = new ArrayList<String>();
        for (Theme theme : newest(themes)) {
            titles.add(theme.title);
        }
        return titles;
    }

    /** Names of the categories, in the order typelist.do gives them. */
    public List<String> categoryNames() {
        List<String> names = new ArrayList<String>();
        Collections.addAll(names, CATEGORIES);
        return names;
    }

    /** Names of the subjects, by weight (the order of themearea/list.do). */
    public synchronized List<String> subjectNames() {
        List<String> names = new ArrayList<String>();
        for (Subject subject : bySubjectWeight()) {
            names.add(subject.name);
        }
        return names;
    }

    /** Titles of the themes of the category of this name, newest first (lastestByType.do). */
    public synchronized List<String> categoryTitles(String name) {
        List<String> titles = new ArrayList<String>();
        for (Theme theme : newest(themes)) {
            if (CATEGORIES[theme.type - 1].equals(name)) {
                titles.add(theme.title);
            }
        }
        return titles;
    }

    /** Titles of the themes of the subject of this name, newest first (themearea/themes.do). */
    public synchronized List<String> subjectTitles(String name) {
        List<String> titles = new ArrayList<String>();
        for (Subject subject : subjects) {
            if (subject.name.equals(name)) {
                for (Theme theme : newest(subject.themes)) {
                    titles.add(theme.title);
                }
            }
        }
        return titles;
    }

    /** Finished downloads the store has counted for the theme of this id. */
    public synchronized int downloads(String id) {
        return theme(id).downloads;
    }

    private synchronized Reply page(Request request, List<Theme> ordered) {
        Integer size = number(request.param("pageSize"), PAGE_SIZE);
        Integer after = number(request.param("orderNum"), 0);
        if (size == null || size <= 0 || after == null) {
            return Reply.json(400, UpdateArea.error("pageSize and orderNum are numbers"));
        }
        int from = 0;
        if (after > 0) {
            from = -1;
            for (int i = 0; i < ordered.size(); i++) {
                if (ordered.get(i).id == after) {
                    from = i + 1;
                }
            }
            if (from < 0) {
                return Reply.json(404, UpdateArea.error("no theme with orderNum " + after));
            }
        }
        List<Object> page = new ArrayList<Object>();
        for (int i = from; i < ordered.size() && page.size() < size; i++) {
            page.add(json(ordered.get(i)));
        }
        Map<String, Object> data = code("100");
        data.put("themes", page);
        return reply(data);
    }

    private synchronized Reply byType(Request request) {
        Integer type = number(request.param("type"), null);
        if (type == null || type < 1 || type > CATEGORIES.length) {
            return Reply.json(404, UpdateArea.error("no category " + request.param("type")));
        }
        List<Theme> ofType = new ArrayList<Theme>();
        for (Theme theme : themes) {
            if (theme.type == type) {
                ofType.add(theme);
            }
        }
        return page(request, newest(ofType));
    }

    private Reply categories(Request request) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < CATEGORIES.length; i++) {
            Map<String, Object> category = new LinkedHashMap<String, Object>();
            category.put("type", String.valueOf(i + 1));
            category.put("name", CATEGORIES[i]);
            category.put("description", CATEGORIES[i] + " themes");
            category.put("image", BASE + "theme/image/category-" + (i + 1) + ".png");
            list.add(category);
        }
        Map<String, Object> data = code("100");
        data.put("typeList", list);
        return reply(data);
    }

    private synchronized Reply subjects(Request request) {
        Integer size = number(request.param("pageSize"), PAGE_SIZE);
        Integer after = number(request.param("themeAreaId"), 0);
        if (size == null || size <= 0 || after == null) {
            return Reply.json(400, UpdateArea.error("pageSize and themeAreaId are numbers"));
        }
        List<Subject> ordered = bySubjectWeight();
        int from = 0;
        for (int i = 0; i < ordered.size(); i++) {
            if (ordered.get(i).id == after) {
                from = i + 1;
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (int i = from; i < ordered.size() && list.size() < size; i++) {
            Subject subject = ordered.get(i);
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("themeAreaId", String.valueOf(subject.id));
            item.put("weight", String.valueOf(subject.weight));
            item.put("name", subject.name);
            item.put("description", subject.themes.size() + " themes");
            item.put("image", BASE + "theme/image/subject-" + subject.id + ".png");
            list.add(item);
        }
        Map<String, Object> data = code("100");
        data.put("themeAreaList", list);
        return reply(data);
    }

    private synchronized Reply subjectThemes(Request request) {
        Integer id = number(request.param("themeAreaId"), null);
        for (Subject subject : subjects) {
            if (id != null && subject.id == id) {
                return page(request, newest(subject.themes));
            }
        }
        return Reply.json(404, UpdateArea.error("no subject " + request.param("themeAreaId")));
    }

    private synchronized Reply search(Request request) {
        String word = request.param("k");
        Integer size = number(request.param("pageSize"), PAGE_SIZE);
        Integer page = number(request.param("page"), 1);
        if (word == null || word.trim().isEmpty() || size == null || size <= 0 || page == null || page < 1) {
            return Reply.json(400, UpdateArea.error("k, a page from 1 and a pageSize are needed"));
        }
        String lower = word.trim().toLowerCase(Locale.ROOT);
        searches.merge(lower, 1, Integer::sum);
        List<Theme> found = new ArrayList<Theme>();
        for (Theme theme : newest(themes)) {
            if (theme.title.toLowerCase(Locale.ROOT).contains(lower)) {
                found.add(theme);
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (int i = (page - 1) * size; i < found.size() && list.size() < size; i++) {
            list.add(json(found.get(i)));
        }
        Map<String, Object> data = code(found.isEmpty() ? "100" : "200");
        data.put("themes", list);
        return reply(data);
    }

    /** The words of the catalogue's titles, the most searched first (equal counts: catalogue order). */
    public synchronized List<String> hotWords() {
        List<String> words = new ArrayList<String>();
        for (Theme theme : themes) {
            for (String word : theme.title.split(" ")) {
                if (!words.contains(word)) {
                    words.add(word);
                }
            }
        }
        words.sort(Comparator.comparingInt((String w) -> searches.getOrDefault(w.toLowerCase(Locale.ROOT), 0))
                .reversed());
        return words;
    }

    /** The hot words' CSV as it is now; a change of it moves hotWordsTime on. */
    private synchronized String hotWordsCsv() {
        StringBuilder csv = new StringBuilder();
        for (String word : hotWords()) {
            csv.append(csv.length() == 0 ? "" : ",").append('"').append(word).append('"');
        }
        String now = csv.append('\n').toString();
        if (!now.equals(hotWordsCsv)) {
            hotWordsCsv = now;
            hotWordsTime = Math.max(System.currentTimeMillis(), hotWordsTime + 1);
        }
        return hotWordsCsv;
    }

    private synchronized Reply hotWordsFile(Request request) throws NoSuchAlgorithmException {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(hotWordsCsv().getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b & 0xff));
        }
        Map<String, Object> data = code("100");
        data.put("csv_url", BASE + "themesearch/hotwords/" + hotWordsTime + ".csv");
        data.put("csv_md5", md5.toString());
        data.put("create_time", hotWordsTime);
        return reply(data);
    }

    private synchronized Reply related(Request request) {
        Theme of = theme(request.param("id"));
        Integer size = number(request.param("pageSize"), 9);
        if (of == null || size == null || size <= 0) {
            return Reply.json(404, UpdateArea.error("no theme " + request.param("id")));
        }
        List<Object> list = new ArrayList<Object>();
        for (Theme theme : related(of, size)) {
            list.add(json(theme));
        }
        Map<String, Object> data = code("100");
        data.put("themes", list);
        return reply(data);
    }

    /** Titles of the themes related to the theme of this id, as relatedThemes.do gives 9 of them. */
    public synchronized List<String> relatedTitles(String id) {
        List<String> titles = new ArrayList<String>();
        for (Theme theme : related(theme(id), 9)) {
            titles.add(theme.title);
        }
        return titles;
    }

    /** The newest themes of the theme's category, itself left out, at most size of them. */
    private List<Theme> related(Theme of, int size) {
        List<Theme> related = new ArrayList<Theme>();
        for (Theme theme : newest(themes)) {
            if (theme.type == of.type && theme != of && related.size() < size) {
                related.add(theme);
            }
        }
        return related;
    }

    private synchronized Reply home(Request request) {
        List<Object> items = new ArrayList<Object>();
        List<Theme> hottest = hottest();
        for (int i = 0; i < 4; i++) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("image", BASE + "theme/image/theme-" + hottest.get(i).id + "-preview.png");
            item.put("theme", json(hottest.get(i)));
            items.add(item);
        }
        Map<String, Object> banner = new LinkedHashMap<String, Object>();
        banner.put("image", BASE + "theme/image/diy-banner.png");
        banner.put("url", "http://m.diytheme.example/");
        Map<String, Object> homeDatas = new LinkedHashMap<String, Object>();
        homeDatas.put("themeItems", items);
        homeDatas.put("diyBannerItem", banner);
        Map<String, Object> data = code("100");
        data.put("homeDatas", homeDatas);
        return reply(data);
    }

    private synchronized Reply file(Request request) throws IOException {
        String name = request.path().substring("/client/theme/file/".length());
        if (!name.endsWith(".amr")) {
            return Reply.text(404, "no theme file " + name);
        }
        Theme theme = theme(name.substring(0, name.length() - 4));
        if (theme == null) {
            return Reply.text(404, "no theme file " + name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("info.prop"));
            zip.write("version_code=1\nicon_font_color=ffffffff\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("theme.txt"));
            zip.write((theme.title + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("wallpaper/drawable/wallpaper.png"));
            zip.write(png(theme.title, 64));
            zip.closeEntry();
        }
        return Reply.bytes(200, "application/octet-stream", bytes.toByteArray());
    }

    private Reply image(Request request) throws IOException {
        String name = request.path().substring("/client/theme/image/".length());
        if (!name.endsWith(".png") || name.length() == 4) {
            return Reply.text(404, "no image " + name);
        }
        return Reply.bytes(200, "image/png", png(name, 32));
    }

    private synchronized Reply downloaded(Request request) {
        Theme theme = theme(request.param("id"));
        if (theme == null) {
            return Reply.json(404, UpdateArea.error("no theme " + request.param("id")));
        }
        theme.downloads++;
        return reply(code("100"));
    }

    private Theme theme(String id) {
        Integer number = number(id, null);
        for (Theme theme : themes) {
            if (number != null && theme.id == number) {
                return theme;
            }
        }
        return null;
    }

    private static List<Theme> newest(List<Theme> list) {
        List<Theme> ordered = new ArrayList<Theme>(list);
        ordered.sort(Comparator.comparingInt((Theme t) -> t.id).reversed());
        return ordered;
    }

    private synchronized List<Theme> hottest() {
        List<Theme> ordered = newest(themes);
        ordered.sort(Comparator.comparingInt((Theme t) -> t.downloads).reversed());
        return ordered;
    }

    private List<Subject> bySubjectWeight() {
        List<Subject> ordered = new ArrayList<Subject>(subjects);
        ordered.sort(Comparator.comparingInt((Subject s) -> s.weight).reversed());
        return ordered;
    }

    private static Map<String, Object> json(Theme theme) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("onlyId", "store.theme." + theme.id);
        item.put("id", String.valueOf(theme.id));
        item.put("title", theme.title);
        item.put("url", BASE + "theme/file/" + theme.id + ".amr");
        item.put("orderNum", String.valueOf(theme.id));
        List<Object> previews = new ArrayList<Object>();
        for (int i = 1; i <= 2; i++) {
            Map<String, Object> preview = new LinkedHashMap<String, Object>();
            preview.put("url", BASE + "theme/image/theme-" + theme.id + "-preview" + i + ".png");
            previews.add(preview);
        }
        item.put("previews", previews);
        item.put("thumbnail", BASE + "theme/image/theme-" + theme.id + ".png");
        item.put("author", "Theme studio");
        item.put("description", theme.title + ", a " + CATEGORIES[theme.type - 1].toLowerCase(Locale.ROOT) + " theme");
        item.put("jumpToGooglePlay", "false");
        item.put("recommendTime", String.valueOf(1400000000000L + theme.id * 86400000L));
        return item;
    }

    private static Map<String, Object> code(String code) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("code", code);
        return data;
    }

    private static Reply reply(Map<String, Object> data) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("data", data);
        return Reply.json(200, reply);
    }

    /** The number text holds, fallback when it is absent, null when it is no number. */
    private static Integer number(String text, Integer fallback) {
        if (text == null || text.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A square PNG of one colour taken from the name. */
    private static byte[] png(String name, int size) throws IOException {
        return Reply.png(size, size, name.hashCode() & 0xFFFFFF);
    }
}
