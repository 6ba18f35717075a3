/*
 * Checks that ConfigLoader, started by hand rather than through a LoaderManager, fetches the
 * config from a StubServer and delivers it parsed, and that it delivers null once nothing answers.
 * setUp starts a fresh stub and saves its URL in AgreementPrefs before any loader runs, so every
 * request goes to it, and tearDown stops it again. The deliver helper registers a listener, starts
 * the load and pumps the main looper until the result arrives or the wait runs out.
 */
package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.Loader;

import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.ixtatec.assistant.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A loader's round trip through HttpClient, JsonParser and the stub server, and the server-down path.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLoaderTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        AgreementPrefs.saveServerUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts like a LoaderManager would and waits (up to 5 s) for the result on the main thread. */
    private static <T> T deliver(Loader<T> loader) throws InterruptedException {
        // One-element arrays let the anonymous listener write back, since it can only capture
        // effectively final locals; a separate delivered flag tells a delivered null apart from no
        // delivery at all.
        final Object[] result = new Object[1];
        final boolean[] delivered = new boolean[1];
        loader.registerListener(0, new Loader.OnLoadCompleteListener<T>() {
            @Override
            public void onLoadComplete(Loader<T> l, T data) {
                result[0] = data;
                delivered[0] = true;
            }
        });
        loader.startLoading();
        // At most 250 rounds of 20 ms give the 5 s limit; idling the shadow main looper each round
        // runs whatever the background load posted back, which is how onLoadComplete gets called
        // in this test.
        for (int i = 0; i < 250 && !delivered[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout fails here instead of returning null, so the null asserted in the server-down
        // test must be a real delivery.
        assertTrue("the loader delivered", delivered[0]);
        @SuppressWarnings("unchecked")
        T data = (T) result[0];
        return data;
    }

    @Test
    public void configLoaderBringsTheServerConfig() throws Exception {
        ConfigBean bean = deliver(new ConfigLoader(RuntimeEnvironment.getApplication()));

        // The stub records requests by path, so a size of one means the loader called the config
        // endpoint exactly once.
        assertEquals(1, server.requests("/boxv2/config").size());
        assertEquals(0, bean.getCode());
        assertEquals(server.url(), bean.getData().getConfig().getServerUrl());
        assertEquals(server.url() + "/disclaimer.html", bean.getData().getConfig().getDisclaimerUrl());
        assertEquals("{\"switches\":{\"19\":1,\"11\":0}}", bean.getData().getContent());
    }

    @Test
    public void loaderGivesNullWhenNoServerAnswers() throws Exception {
        // The server is stopped before the load starts, so the loader finds no server at all;
        // tearDown later calls stop again on the same stub.
        server.stop();

        assertNull(deliver(new ConfigLoader(RuntimeEnvironment.getApplication())));
    }
}
