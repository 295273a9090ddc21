package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The one list of the local replacement server's areas. To add endpoints: write your area class in
 * this package (see {@link StubServer}) and add one line here, in your own line.
 */
final class Areas {
    private Areas() {}

    /** New, empty areas for one server: every start begins with fresh state. */
    static List<Area> create() {
        List<Area> areas = new ArrayList<Area>();
        areas.add(new UpdateArea());
        areas.add(new FeedbackArea());
        areas.add(new StatisticsArea());
        areas.add(new GoldArea());
        areas.add(new ThemeStoreArea());
        areas.add(new RecommendArea());
        areas.add(new HotWordsArea());
        areas.add(new FolderBgArea());
        areas.add(new WeatherArea());
        areas.add(new LuckyWallpaperArea());
        return areas;
    }
}
