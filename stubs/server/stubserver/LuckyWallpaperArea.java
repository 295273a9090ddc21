package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The lucky wallpaper widget's pictures (com.dalvono.cma.wheelwidget), answering from the area's
 * own set of wallpapers: each has an id, a name and a colour, and is a PNG of that colour
 * (WIDTH x HEIGHT, a lighter band across the middle).
 * <ul>
 * <li>POST http://api.wallpaper-service.example/client/jpcenter/jpwallpaper/paperList.do, form
 * lastId (optional): the next PAGE_SIZE pictures after lastId (from the first when lastId is
 * missing or unknown; the set goes round), as JSON {"code":100,"data":[{"id","name","path",
 * "iconPath","downloadsCount","recommendTime"}]}, path and iconPath on the picture host.</li>
 * <li>GET http://d.picture-cdn.example/wallpaper/ID.png: the picture (counted as a download);
 * ID_s.png its small image. An unknown picture: 404.</li>
 * </ul>
 */
public final class LuckyWallpaperArea implements Area {
    static final int PAGE_SIZE = 3;
    public static final int WIDTH = 120;
    public static final int HEIGHT = 200;

    /** One wallpaper of the set. */
    public static final class Picture {
        public final String id;
        public final String name;
        /** ARGB colour of the picture. */
        public final int color;
        int downloads;

        Picture(String id, String name, int color) {
            this.id = id;
            this.name = name;
            this.color = color;
        }

        public String path() {
            return "/wallpaper/" + id + ".png";
        }
    }

    private final List<Picture> pictures = new ArrayList<Picture>();

    public LuckyWallpaperArea() {
        pictures.add(new Picture("501", "Sea", 0xFF1565C0));
        pictures.add(new Picture("502", "Forest", 0xFF2E7D32));
        pictures.add(new Picture("503", "Sunset", 0xFFEF6C00));
        pictures.add(new Picture("504", "Dusk", 0xFF6A1B9A));
        pictures.add(new Picture("505", "Rose", 0xFFAD1457));
        pictures.add(new Picture("506", "Sand", 0xFFF9A825));
    }

    @Override
    public void register(Routes routes) {
        routes.add("api.wallpaper-service.example", "/client/jpcenter/jpwallpaper/paperList.do",
                this::list);
        routes.prefix("d.picture-cdn.example", "/wallpaper/", this::picture);
    }

    public synchronized Picture picture(String id) {
        for (Picture p : pictures) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** How often a picture (not its small image) was downloaded. */
    public synchronized int downloads(String id) {
        Picture p = picture(id);
        return p == null ? 0 : p.downloads;
    }

    private synchronized Reply list(Request request) {
        if (!"POST".equals(request.method())) {
            return Reply.text(405, "POST the form lastId");
        }
        int start = 0;
        String lastId = request.param("lastId");
        for (int i = 0; i < pictures.size(); i++) {
            if (pictures.get(i).id.equals(lastId)) {
                start = i + 1;
            }
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < Math.min(PAGE_SIZE, pictures.size()); i++) {
            Picture p = pictures.get((start + i) % pictures.size());
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("id", p.id);
            item.put("name", p.name);
            item.put("path", p.path());
            item.put("iconPath", "/wallpaper/" + p.id + "_s.png");
            item.put("downloadsCount", String.valueOf(p.downloads));
            item.put("recommendTime", "2024-01-0" + (1 + pictures.indexOf(p) % 9));
            data.add(item);
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", 100);
        reply.put("data", data);
        return Reply.json(200, reply);
    }

    private synchronized Reply picture(Request request) throws IOException {
        String name = request.path().substring("/wallpaper/".length());
        boolean small = name.endsWith("_s.png");
        String id = name.replace("_s.png", "").replace(".png", "");
        Picture p = picture(id);
        if (p == null || !name.endsWith(".png")) {
            return Reply.text(404, "no picture " + name);
        }
        if (!small) {
            p.downloads++;
        }
        return Reply.bytes(200, "image/png", png(p, small ? WIDTH / 4 : WIDTH,
                small ? HEIGHT / 4 : HEIGHT));
    }

    private static byte[] png(Picture p, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int light = 0xFF000000 | ((p.color & 0xFEFEFE) >> 1) + 0x808080;
        for (int y = 0; y < height; y++) {
            boolean band = y >= height * 2 / 5 && y < height * 3 / 5;
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, band ? light : p.color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
