/*
 * Runs AppService end to end against a local feed. setUp serves one new record and its image from
 * a temporary folder over loopback, and stores one older record and its id. Each test then fires
 * the alarm receiver and checks the notifications, both stored files and the rescheduling
 * broadcast. alarmCalar is the shared driver and relies on setUp having started the server and
 * written the files.
 */
package com.cytelor.bildirim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.cytelor.bildirim.demo2.AppService;
import com.cytelor.bildirim.demo2.OnAlarmReceiver;
import com.cytelor.bildirim.demo2.OnBootReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import feed.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
    /**
     * The new record's image sits on the feed host, so fetching it goes through the proxy; the old
     * one is the record already stored.
     */
    private static final String YENI = UygulamaTest.kayit("333333", "Sel", "k", "http://notify.example/haber/resim.png");
    private static final String ESKI = UygulamaTest.kayit("111111", "Deprem", "t", "yok");
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer sunucu;

    @Before
    public void setUp() throws IOException {
        File klasor = Files.createTempDirectory("feed").toFile();
        new File(klasor, "haber").mkdir();
        // The served file holds the record without its closing separator. The first test still
        // expects the stored file to end with all of YENI, separator included.
        Files.write(Paths.get(klasor.getPath(), "haber", "bildirim.txt"), YENI.replace("----\n", "").getBytes());
        Files.copy(Paths.get("src/main/res/drawable/kirmizi.png"), Paths.get(klasor.getPath(), "haber", "resim.png"));
        // Port 0 lets the system pick a free port, which is read back for the proxy settings.
        sunucu = FeedServer.start(klasor, 0);
        // This proxy applies to the whole JVM, so feed-host requests reach the loopback server,
        // which maps the request path onto the temporary folder.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sunucu.getAddress().getPort()));
        UygulamaTest.depola(ESKI, "111111\n----\n");
    }

    @After
    public void tearDown() {
        sunucu.stop(0);
    }

    /**
     * Fires the alarm, checks that it asked for AppService, then builds and starts that service by
     * hand, since Robolectric only records started services. Idling every looper, the service's
     * worker included, lets the work finish before the notifications are read.
     */
    private List<Notification> alarmCalar() {
        new OnAlarmReceiver().onReceive(app, new Intent());
        Intent istek = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), istek.getComponent().getClassName());
        Robolectric.buildService(AppService.class, istek).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void alarmFetchesANewRecordNotifiesStoresItAndReschedules() throws IOException {
        List<Notification> bildirimler = alarmCalar();
        assertEquals(1, bildirimler.size());
        Notification n = bildirimler.get(0);
        assertEquals("Sel", shadowOf(n).getContentTitle());
        assertEquals("Sel alt", shadowOf(n).getContentText());
        assertEquals(R.drawable.infobox, n.icon);
        assertNotNull(n.getLargeIcon());
        assertEquals(Uri.parse("android.resource://com.cytelor.bildirim/" + R.raw.kirmizi), n.sound);
        assertEquals("111111\n----\n333333\n----\n", MainActivity.oku("idler"));
        assertEquals(ESKI + YENI, MainActivity.oku("bildirimler"));
        // No activity exists yet, so this first broadcast comes from the service rescheduling
        // after a new record.
        Intent yayin = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(OnBootReceiver.class.getName(), yayin.getComponent().getClassName());
        ListView liste = (ListView) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.liste);
        assertEquals(2, liste.getAdapter().getCount());
    }

    @Test
    public void storedIdOrUnreachableFeedChangesNothing() throws IOException {
        // With 333333 already among the ids, the record is skipped: no notification and no write.
        UygulamaTest.depola(ESKI, "111111\n----\n333333\n----\n");
        assertTrue(alarmCalar().isEmpty());
        assertEquals(ESKI, MainActivity.oku("bildirimler"));

        UygulamaTest.depola(ESKI, "111111\n----\n");
        // With the server gone the fetch fails, so neither file changes and nothing is
        // rescheduled.
        sunucu.stop(0);
        assertTrue(alarmCalar().isEmpty());
        assertEquals(ESKI, MainActivity.oku("bildirimler"));
        assertEquals("111111\n----\n", MainActivity.oku("idler"));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void detailLoadsItsImageFromTheFeedServer() throws Exception {
        UygulamaTest.depola(YENI, "333333\n----\n");
        // kac is static and may keep a value from an earlier test, so it is set before
        // DetayActivity is built.
        ListAdapter.kac = 0;
        ImageView resim = (ImageView) Robolectric.setupActivity(DetayActivity.class).findViewById(R.id.main_imageview_placeholder);
        // Alternates real 50 ms sleeps with advancing the main looper by 100 ms, for at most 100
        // rounds (about 5 s of real time), until the view has a drawable.
        for (int i = 0; i < 100 && resim.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(resim.getDrawable());
    }
}
