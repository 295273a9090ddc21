/*
 * Runs real downloads through DownLoadUtil against a local HttpServer on a loopback ephemeral
 * port. A listener stores the progress reports, the finished file or the error number. The server
 * sends a seeded random 300 KB body slowly and records every Range header, so a test can cut the
 * first connection midway and then check the resumed request. runUntilEnded pumps the main looper
 * while the download threads work, so listener callbacks posted to the main thread arrive. Each
 * test reads the stored results only after runUntilEnded returns.
 */
package com.dalvono.cma.download.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unicorn.downex.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads through the launcher's DownLoadUtil and the downex replacement, from a server on an
 * ephemeral port of 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadUtilTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] body = new byte[300 * 1024];
    /**
     * Each request's Range header, or the text null when none was sent; copy-on-write because
     * handler threads add to it while the test reads.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    private HttpServer server;
    /**
     * Set by a test to cut the first response once, halfway through; the handler clears it.
     */
    private volatile boolean dropFirst;

    private final List<long[]> progress = new CopyOnWriteArrayList<long[]>();
    private volatile File done;
    private volatile Integer failure;

    private final DownLoadListener<File> listener = new DownLoadListener<File>() {
        @Override
        public void onDownLoading(long count, long current, String key) {
            progress.add(new long[] {count, current});
        }

        @Override
        public void onSuccess(File file, String key) {
            done = file;
        }

        @Override
        public void onFailure(int errorNo, String key) {
            failure = errorNo;
        }
    };

    @Before
    public void serve() throws IOException {
        // A fixed seed gives the same bytes every run, and random content makes a misplaced or
        // repeated piece show up in the byte comparison.
        new Random(7).nextBytes(body);
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", this::sendApk);
        server.createContext("/missing.apk", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Sends the body slowly in 32 KB pieces, from the Range start if one is asked for. */
    private void sendApk(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(String.valueOf(range));
        // Keeps only the digits of the header, so bytes=163840- becomes 163840; with no header the
        // body is sent from the start.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D+", ""));
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        // A resumed request gets 206, a Content-Range header and only the remaining length.
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
        OutputStream out = exchange.getResponseBody();
        try {
            for (int at = from; at < body.length; at += 32 * 1024) {
                // Only the first request drops: with 32 KB pieces, the first offset at or past
                // half of 307200 is 163840, so five pieces reach the client before the error ends
                // the response.
                if (dropFirst && ranges.size() == 1 && at >= body.length / 2) {
                    dropFirst = false;
                    throw new IOException("connection dropped");
                }
                out.write(body, at, Math.min(32 * 1024, body.length - at));
                out.flush();
                // At 80 ms a piece, the ten pieces take about 0.8 s, which gives the client time
                // to report progress.
                Thread.sleep(80);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper, its clock moving too, until the download has ended. */
    private void runUntilEnded() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (done == null && failure == null && System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 200 ms so delayed main-thread callbacks run,
            // then sleeps so the download threads can work; gives up after 30 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadsTheFileReportingItsProgress() throws Exception {
        String url = url("/app.apk");
        DownLoadUtil.downLoadFile(RuntimeEnvironment.getApplication(), "app", url, tmp.getRoot().getPath(), listener);
        assertTrue(DownLoadUtil.isDownLoading(url));

        runUntilEnded();

        assertNull(failure);
        // The file is saved in the given folder under the URL's key with .apk added.
        assertEquals(new File(tmp.getRoot(), FileUtil.getFileKey(url) + ".apk"), done);
        assertArrayEquals(body, Files.readAllBytes(done.toPath()));
        assertFalse(progress.isEmpty());
        for (long[] p : progress) {
            // Every progress report carries the full length as count and a current value between 1
            // and that length.
            assertEquals(body.length, p[0]);
            assertTrue(p[1] > 0 && p[1] <= body.length);
        }
        assertFalse(DownLoadUtil.isDownLoading(url));
    }

    @Test
    public void aDroppedConnectionResumesWhereItStopped() throws Exception {
        dropFirst = true;
        String url = url("/app.apk");
        DownLoadUtil.downLoadFile(RuntimeEnvironment.getApplication(), "app", url, tmp.getRoot().getPath(), listener);

        runUntilEnded();

        assertNull(failure);
        assertArrayEquals(body, Files.readAllBytes(done.toPath()));
        // Exactly one retry, which asks for the rest from a nonzero offset instead of starting
        // over.
        assertEquals(2, ranges.size());
        assertEquals("null", ranges.get(0));
        assertTrue(ranges.get(1), ranges.get(1).matches("bytes=\\d+-") && !ranges.get(1).equals("bytes=0-"));
    }

    @Test
    public void anHttpErrorEndsTheDownloadAsFailed() throws Exception {
        String url = url("/missing.apk");
        DownLoadUtil.downLoadFile(RuntimeEnvironment.getApplication(), "app", url, tmp.getRoot().getPath(), listener);

        runUntilEnded();

        assertNull(done);
        // The server answers 404, and the error number expected at the listener is 400; no partial
        // file may remain in the folder.
        assertEquals(Integer.valueOf(400), failure);
        assertFalse(DownLoadUtil.isDownLoading(url));
        assertEquals(0, tmp.getRoot().listFiles().length);
    }
}
