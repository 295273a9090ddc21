package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Feedback form (POST id.api.goldenlauncher.com/feedback/add.do): stores the posted form and
 * answers {"code":"100","id":n} with the number it filed it under; a GET or an empty post (no
 * parameter at all) is refused (405, 400).
 */
public final class FeedbackArea implements Area {
    private final List<Map<String, String>> stored = new ArrayList<Map<String, String>>();

    @Override
    public void register(Routes routes) {
        routes.add("id.api.goldenlauncher.com", "/feedback/add.do", this::add);
    }

    /** Every feedback stored so far, oldest first, each as its posted parameters. */
    public synchronized List<Map<String, String>> feedbacks() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(stored));
    }

    private synchronized Reply add(Request request) {
        if (!"POST".equals(request.method())) {
            return Reply.json(405, UpdateArea.error("feedback is posted"));
        }
        Map<String, String> form = request.params();
        if (form.isEmpty()) {
            return Reply.json(400, UpdateArea.error("empty feedback"));
        }
        stored.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(form)));
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", "100");
        reply.put("id", stored.size());
        return Reply.json(200, reply);
    }
}
