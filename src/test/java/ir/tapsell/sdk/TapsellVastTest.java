/*
 * Checks the pre-roll VAST URL builder. After initialize stores the key and the db thread is
 * drained, getVastUrl returns a URL under the test server's root, with the zone in its path and
 * the key, VAST version and preroll type as query parameters. Before any initialize it returns
 * null.
 */
package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import ir.tapsell.sdk.vast.TapsellVast;

/**
 * The pre-roll VAST URL an app hands to its video player.
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellVastTest {
    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkTestSupport.freshStart();
        server = SdkTestSupport.server();
    }

    @Test
    public void theUrlCarriesTheZoneTheKeyAndTheAskedVersion() {
        TapsellPlatformController.initialize(activity, "vast-key");
        // Draining the db thread lets initialize finish its work before getVastUrl reads the key
        // back.
        SdkTestSupport.drainDbThread();

        Uri url = Uri.parse(TapsellVast.getVastUrl(activity, "zone-vast", TapsellVast.PREROLL_TYPE_SHORT, TapsellVast.VAST_VERSION_3));
        assertTrue(url.toString().startsWith(server.getRootUrl() + "/pre-roll/zone-vast/vast?"));
        assertEquals("vast-key", url.getQueryParameter("secretKey"));
        assertEquals("3", url.getQueryParameter("vastVersion"));
        assertEquals("1", url.getQueryParameter("prerollType"));
        // Both lengths: the type is left out.
        Uri both = Uri.parse(TapsellVast.getVastUrl(activity, "zone-vast", TapsellVast.PREROLL_TYPE_BOTH, TapsellVast.VAST_VERSION_2));
        // VAST_VERSION_2 is used here only to build a second URL; the one check made on it is that
        // prerollType is absent.
        assertFalse(both.getQueryParameterNames().contains("prerollType"));
    }

    @Test
    public void beforeInitializeThereIsNoUrl() {
        // With no initialize after freshStart, the builder returns null rather than a URL.
        assertNull(TapsellVast.getVastUrl(activity, "zone-vast", TapsellVast.PREROLL_TYPE_SHORT, TapsellVast.VAST_VERSION_3));
    }
}
