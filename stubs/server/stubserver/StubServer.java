package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local replacement server for every host the code calls (no outside server can be had here).
 * It is test code: stubs/server is a test source root, so tests and the start run it in-process.
 *
 * <p>Design. One server listens on http (port 80) and https (port 443) at the address of the system
 * property {@code stubserver.address} (default 127.0.0.1). The code's URLs stay as they are: the
 * JVM resolves every host of stubs/server/hosts.txt to that address through the hosts file that
 * tools/prepare.sh writes (target/hosts, {@code -Djdk.net.hosts.file}), and for https the server
 * shows a certificate naming all those hosts, signed by the test CA that the JVM
 * ({@code javax.net.ssl.trustStore}) and the code's own store (R.raw.client) trust. pom.xml sets
 * these properties for tests (surefire argLine, property {@code stubserver.jvm}).
 *
 * <p>Endpoints live in areas: one class per area of the code (UpdateArea, FeedbackArea,
 * StatisticsArea, ...), each implementing {@link Area}, holding its own state and registering its
 * routes (host + path, or path prefix, to a {@link Handler} that computes a {@link Reply} from the
 * {@link Request} and that state). {@link Areas} is the one list of them. To add endpoints: write
 * an area class in this package, add one line to {@link Areas#create()}, and add any new host to
 * hosts.txt. Each start makes fresh areas; a test reaches one with {@link #area(Class)}.
 *
 * <p>Start: {@code StubServer server = StubServer.start(); ... server.stop();} (or the JUnit rule
 * {@link StubServerRule}). By hand: {@link #main(String[])}.
 */
public final class StubServer {
    private final List<Area> areas;
    private final Routes routes;
    private final ExecutorService executor;
    private final HttpServer http;
    private final HttpsServer https;
    private final InetAddress address;
    private boolean stopped;

    private StubServer() throws Exception {
        address = InetAddress.getByName(System.getProperty("stubserver.address", "127.0.0.1"));
        Set<String> hosts = readHosts(System.getProperty("stubserver.hosts", "stubs/server/hosts.txt"));
        routes = new Routes(hosts);
        areas = Areas.create();
        for (Area area : areas) {
            area.register(routes);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stubserver");
            thread.setDaemon(true);
            return thread;
        });
        http = HttpServer.create();
        https = HttpsServer.create();
        https.setHttpsConfigurator(new HttpsConfigurator(Certificates.serverContext(
                System.getProperty("stubserver.ca", "stubs/server/ca.p12"), hosts, address)));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", this::answer);
            server.setExecutor(executor);
        }
        bind(http, 80);
        try {
            bind(https, 443);
        } catch (IOException e) {
            http.stop(0);
            executor.shutdownNow();
            throw e;
        }
    }

    /** Starts a server with fresh areas on ports 80 and 443 of the bind address. */
    public static StubServer start() throws Exception {
        StubServer server = new StubServer();
        server.http.start();
        server.https.start();
        return server;
    }

    /** Stops both listeners at once; the ports are free again when this returns. Stopping twice is harmless. */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    /** This server's area of the given class, to set or read its state. */
    public <T extends Area> T area(Class<T> type) {
        for (Area area : areas) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        throw new IllegalArgumentException(type.getName() + " is not listed in Areas");
    }

    public InetAddress address() {
        return address;
    }

    private void bind(HttpServer server, int port) throws IOException {
        try {
            server.bind(new InetSocketAddress(address, port), 0);
        } catch (BindException e) {
            BindException taken = new BindException(address.getHostAddress() + ":" + port
                    + " is taken (another run or a server not stopped?): give this run its own"
                    + " address with -Dstubserver.address=127.0.0.N");
            taken.initCause(e);
            throw taken;
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Handler handler = routes.find(request.host(), request.path());
            reply = handler == null
                    ? Reply.text(404, "no route for " + request.host() + request.path())
                    : handler.handle(request);
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            reply = Reply.text(500, trace.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(reply.body);
            }
        }
    }

    private static Set<String> readHosts(String file) throws IOException {
        Set<String> hosts = new LinkedHashSet<String>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                hosts.add(line.toLowerCase());
            }
        }
        return hosts;
    }

    /**
     * Runs the server by hand until the process ends. The JVM that runs the app must get the same
     * hosts and trust setting (see pom.xml, property stubserver.jvm).
     */
    public static void main(String[] args) throws Exception {
        final StubServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("local replacement server on " + server.address.getHostAddress() + ":80 and :443");
        Thread.currentThread().join();
    }
}
