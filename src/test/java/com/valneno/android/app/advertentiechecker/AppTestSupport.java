package com.valneno.android.app.advertentiechecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.valneno.android.app.advertentiechecker.db.AdRepository;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.SiteServer;

/**
 * Shared set-up for the Robolectric tests: the site stand-in on a free loopback port, the app
 * pointed at it, a fresh database per test and an unpaid billing stand-in.
 */
public abstract class AppTestSupport {
    protected static SiteServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SiteServer.start(0);
        System.setProperty("advertentiechecker.siteUrl", server.getUrl());
        System.setProperty("advertentiechecker.productApiUrl", server.getUrl() + "/catalog/v4/search");
        System.setProperty("http.agent", "test");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetApp() throws Exception {
        Field instance = AdRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Screens of earlier tests stay registered with the search registry's static listeners.
        Field registry = SearchCriteriaRegistry.class.getDeclaredField("registry");
        Field listeners = SearchCriteriaRegistry.ListenerRegistry.class.getDeclaredField("listeners");
        registry.setAccessible(true);
        listeners.setAccessible(true);
        ((List<?>) listeners.get(registry.get(null))).clear();
        BillingClient.clearTestPurchases();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0000000000000001");
        try {
            // Robolectric starts no content provider, so Picasso gets an instance here that loads
            // no image: the data files' image hosts are not on this machine.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
                @Override
                public okhttp3.Response load(okhttp3.Request request) throws IOException {
                    throw new IOException("offline");
                }

                @Override
                public void shutdown() {
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
            // kept from an earlier test in the same sandbox
        }
    }

    /** Clears the purchases; page loads still running finish in this test, not in the next. */
    @After
    public void finishTest() throws InterruptedException {
        BillingClient.clearTestPurchases();
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}
