package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Folder backgrounds (com.dalvono.launcherin.FolderExtend, FolderClassify), answering from its own
 * set of pictures: one per folder type of the launcher's classification ("folder_game",
 * "folder_social"...), each a JPEG of one colour, 540x820 as the launcher crops its backgrounds.
 * <ul>
 * <li>http://res.launcher.example/folder/bg/&lt;type&gt;.jpg (the folder menu's default
 * background) and http://res.assets-host.example/folder/bg/&lt;type&gt;.jpg (the backgrounds
 * fetched after the first classification): the picture of the type; counted. A type without one:
 * HTTP 404.</li>
 * </ul>
 */
public final class FolderBgArea implements Area {
    static final int WIDTH = 540;
    static final int HEIGHT = 820;
    private static final String[] TYPES = {"folder_social", "folder_media", "folder_fun",
            "folder_photo", "folder_trip", "folder_life", "folder_shop", "folder_finance",
            "folder_business", "folder_news", "folder_book", "folder_education", "folder_cartoon",
            "folder_personalization", "folder_sports", "folder_game"};

    /** The colour of each type's picture. */
    private final Map<String, Integer> colours = new LinkedHashMap<String, Integer>();
    private final Map<String, Integer> fetches = new LinkedHashMap<String, Integer>();

    public FolderBgArea() {
        for (int i = 0; i < TYPES.length; i++) {
            colours.put(TYPES[i], Color.HSBtoRGB(i / (float) TYPES.length, 0.55f, 0.6f) & 0xFFFFFF);
        }
    }

    @Override
    public void register(Routes routes) {
        routes.prefix("res.launcher.example", "/folder/bg/", this::picture);
        routes.prefix("res.assets-host.example", "/folder/bg/", this::picture);
    }

    /** The colour (0xRRGGBB) of the type's picture, or null when the type has none. */
    public synchronized Integer colour(String type) {
        return colours.get(type);
    }

    /** How often the type's picture was fetched. */
    public synchronized int fetches(String type) {
        Integer n = fetches.get(type);
        return n == null ? 0 : n;
    }

    private synchronized Reply picture(Request request) throws IOException {
        String name = request.path().substring("/folder/bg/".length());
        String type = name.endsWith(".jpg") ? name.substring(0, name.length() - 4) : null;
        Integer rgb = type == null ? null : colours.get(type);
        if (rgb == null) {
            return Reply.text(404, "no background " + name);
        }
        fetches.put(type, fetches(type) + 1);
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return Reply.bytes(200, "image/jpeg", out.toByteArray());
    }
}
