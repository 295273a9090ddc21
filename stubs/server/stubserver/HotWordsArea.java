/*
 * Keeps search counts in one map in first-seen order, seeded with twenty words at 200 down to 10.
 * Because the sort is stable, words with equal counts keep that order, and a new word searched
 * once comes after every seeded word. Page numbers wrap around modulo the page count: twenty words
 * make three pages, so page 4 returns the first nine again.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Web search and its hot words (com.dalvono.cma.search), answering from the searches made: every
 * word has a count of searches, and the hot words are the words by count, most searched first.
 * <ul>
 * <li>http://search.appsearch.example/api/hotwords.htm?page=N: page N (from 1) of the hot words,
 * PAGE_SIZE a page, in data; code 100. Pages go round: the page after the last is the first
 * again. page missing or not a number above 0: HTTP 400.</li>
 * <li>http://www.mysearch.com/web?q=...: the result page of a search (the search web view loads
 * it); counts one search of q (trimmed; an empty q counts nothing).</li>
 * </ul>
 */
public final class HotWordsArea implements Area {
    static final int PAGE_SIZE = 9;
    private static final String[] STARTING_WORDS = {"weather", "football", "recipes", "news", "music",
            "movies", "games", "wallpapers", "translate", "maps", "jobs", "flights", "hotels", "cars",
            "phones", "fitness", "books", "cartoons", "fashion", "travel"};

    /** Searches by word, in the order the words first came. */
    private final Map<String, Integer> searches = new LinkedHashMap<String, Integer>();

    public HotWordsArea() {
        for (int i = 0; i < STARTING_WORDS.length; i++) {
            searches.put(STARTING_WORDS[i], (STARTING_WORDS.length - i) * 10);
        }
    }

    @Override
    public void register(Routes routes) {
        routes.add("search.appsearch.example", "/api/hotwords.htm", this::hotWords);
        routes.add("www.mysearch.com", "/web", this::search);
    }

    /** The words by searches, most searched first (equal counts: the older word first). */
    public synchronized List<String> hotWords() {
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(searches.entrySet());
        Collections.sort(entries, (a, b) -> b.getValue() - a.getValue());
        List<String> words = new ArrayList<String>();
        for (Map.Entry<String, Integer> e : entries) {
            words.add(e.getKey());
        }
        return words;
    }

    public synchronized int searches(String word) {
        Integer count = searches.get(word);
        return count == null ? 0 : count;
    }

    private synchronized Reply hotWords(Request request) {
        int page;
        try {
            page = Integer.parseInt(String.valueOf(request.param("page")).trim());
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1) {
            return Reply.json(400, UpdateArea.error("page must be a number from 1"));
        }
        List<String> words = hotWords();
        int pages = Math.max(1, (words.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int from = (page - 1) % pages * PAGE_SIZE;
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", 100);
        reply.put("data", new ArrayList<String>(words.subList(from, Math.min(from + PAGE_SIZE, words.size()))));
        return Reply.json(200, reply);
    }

    private synchronized Reply search(Request request) {
        String q = request.param("q") == null ? "" : request.param("q").trim();
        if (!q.isEmpty()) {
            searches.put(q, searches(q) + 1);
        }
        String text = q.replace("&", "&amp;").replace("<", "&lt;");
        String html = "<html><head><title>" + text + "</title></head><body><h1>Results for " + text
                + "</h1></body></html>";
        return Reply.bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
