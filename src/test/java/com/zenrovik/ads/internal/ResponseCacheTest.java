/*
 * Fills a real OkHttp disk cache by fetching from a MockWebServer, then reads the stored bodies
 * back with ResponseCache.openCachedBody using only the cache directory and the URL. It checks
 * that plain and gzip-encoded bodies both come back as plain text, that a URL never fetched, an
 * empty one and null all give null, and, by scanning this process's open descriptors, that reading
 * leaves no cache entry file open.
 */
package com.zenrovik.ads.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import okio.GzipSink;
import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseCacheTest {

    private final MockWebServer server = new MockWebServer();
    private File cacheDir;
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        server.start();
        cacheDir = Files.createTempDirectory("http-cache").toFile();
        // The cache holds 1024 * 1024 = 1048576 bytes, far more than the two short bodies need.
        client = new OkHttpClient.Builder().cache(new Cache(cacheDir, 1024 * 1024)).build();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String fetch(String path, MockResponse response) throws Exception {
        // The max-age header makes the response cacheable for 600 seconds, so OkHttp stores it on
        // disk.
        server.enqueue(response.setHeader("Cache-Control", "max-age=600"));
        String url = server.url(path).toString();
        try (Response r = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // The body is read to its end because OkHttp commits the cache entry only as the body
            // is consumed and the response closed.
            r.body().string();
        }
        return url;
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return Okio.buffer(Okio.source(stream)).readUtf8();
        }
    }

    /** Descriptors of this process that are open on a cache entry file (".0" headers, ".1" body). */
    private long openCacheEntries() throws Exception {
        String dir = cacheDir.getCanonicalPath();
        // On Linux each entry of /proc/self/fd is a symbolic link to the file that descriptor has
        // open.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.map(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString();
                } catch (IOException gone) {
                    // A descriptor can close between listing and reading its link; the empty
                    // result fails the directory filter.
                    return "";
                }
            }).filter(target -> target.startsWith(dir) && target.matches(".*\\.[01]")).count();
        }
    }

    @Test
    public void plainAndGzipBodiesReadBackAsPlainTextAndLeaveNoFileOpen() throws Exception {
        String plain = fetch("/plain", new MockResponse().setBody("plain body"));
        Buffer gzipped = new Buffer();
        try (okio.BufferedSink sink = Okio.buffer(new GzipSink(gzipped))) {
            sink.writeUtf8("gzip body");
        }
        // OkHttp stores this body as the compressed bytes, so the plain-text match below shows
        // openCachedBody inflates gzip entries.
        String gzip = fetch("/gzip", new MockResponse().setHeader("Content-Encoding", "gzip").setBody(gzipped));

        assertEquals("plain body", read(ResponseCache.openCachedBody(cacheDir, plain)));
        assertEquals("gzip body", read(ResponseCache.openCachedBody(cacheDir, gzip)));
        // read closes each returned stream, so any count above 0 means openCachedBody kept another
        // handle on an entry file.
        assertEquals(0, openCacheEntries());
    }

    @Test
    public void missingOrEmptyUrlGivesNull() {
        // A URL with no cache entry gives null rather than throwing.
        assertNull(ResponseCache.openCachedBody(cacheDir, server.url("/never").toString()));
        assertNull(ResponseCache.openCachedBody(cacheDir, ""));
        assertNull(ResponseCache.openCachedBody(cacheDir, null));
    }
}
