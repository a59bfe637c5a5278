/*
 * Checks EcpmManager against a local MockWebServer under Robolectric. One test serves a status-1
 * answer and expects a POST carrying the bundle id, values for the listed networks, and -1 for a
 * network that was not listed. The other serves only status-0 answers and expects three retries
 * five seconds apart, then nothing more. setUp must run before loadEcpm, because the fixed URL
 * reaches the local server only through the proxy port property.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EcpmManagerTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Holds the property's value from before the test, so tearDown can put it back and later tests
     * reach the real proxy setting.
     */
    private String proxyPort;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The eCPM URL is fixed: the JVM's proxy setting points it at the local server.
        proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("http.proxyPort", proxyPort);
        server.shutdown();
    }

    /** Waits for the requests so far to be answered and handled, then lets time pass. */
    private void after(int requests, long millis) throws InterruptedException {
        // The loop gives up without failing after 250 × 20 ms, about 5 s; the count is then
        // checked by the caller. idleFor moves only the paused main looper's clock, so only
        // main-thread posts due within millis run.
        for (int i = 0; i < 250 && server.getRequestCount() < requests; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void loadsTheNetworksOfAStatus1Answer() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":1,\"data\":[{\"network_id\":\"admob\",\"worth\":2.5},"
                + "{\"worth\":9},{\"network_id\":\"unity\",\"worth\":0.8}]}"));
        EcpmManager manager = new EcpmManager(RuntimeEnvironment.getApplication());
        manager.loadEcpm();
        // Waits at most 5 s for the request. A null result after the timeout would make the next
        // line throw NullPointerException.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST http://ecpm.example/api/ecpm_list HTTP/1.1", request.getRequestLine());
        assertTrue(request.getBody().readUtf8().contains("bundle_id=scratch.lucky.money.free.real.big.win"));
        // The answer is handled off the test thread, so this polls up to 100 × 20 ms until unity
        // stops reading -1, the value for a network with no loaded figure.
        for (int i = 0; i < 100 && manager.getNetworkEcpm("unity") < 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(2.5, manager.getNetworkEcpm("admob"), 0);
        assertEquals(0.8, manager.getNetworkEcpm("unity"), 0);
        assertEquals(-1, manager.getNetworkEcpm("other"), 0);
    }

    @Test
    public void failuresAreRetriedThreeTimesFiveSecondsApart() throws Exception {
        // Five failures are queued though four requests are expected, so a surplus request would
        // still be answered and show up in the count assertion.
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setBody("{\"status\":0}"));
        }
        EcpmManager manager = new EcpmManager(RuntimeEnvironment.getApplication());
        manager.loadEcpm();
        // Trace: request 1 goes out at t=0; after(1, 4900) reaches 4.9 s with the count still 1;
        // the extra 200 ms passes 5 s and makes retry 1 due. The same holds for rounds 2 and 3.
        for (int retry = 1; retry <= 3; retry++) {
            after(retry, 4900);
            assertEquals(retry, server.getRequestCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Waits for the third retry (request 4), then runs a minute of looper time to show that no
        // fifth request follows and no value was loaded.
        after(4, 60000);
        assertEquals(4, server.getRequestCount());
        assertEquals(-1, manager.getNetworkEcpm("admob"), 0);
    }
}
