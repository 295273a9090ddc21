package stubserver;

/**
 * One area of the local replacement server: the endpoints one part of the code calls, with the
 * state they answer from. Each area is one class, listed in {@link Areas}.
 */
public interface Area {
    /** Registers this area's routes; called once, before the server answers. */
    void register(Routes routes);
}
