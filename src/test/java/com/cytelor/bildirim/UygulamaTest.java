/*
 * Drives the list screen, the detail screen and the alarm setup through Robolectric. Every test
 * starts from two stored records, Deprem of type k and Yagmur of type t, with both ids already
 * marked seen. kayit builds one record in the stored text format and depola writes both files;
 * AppServiceTest reuses both helpers. The helpers idle the main looper before reading rows or
 * alarms, because layout and broadcasts only take effect then.
 */
package com.cytelor.bildirim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytelor.bildirim.demo2.AppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UygulamaTest {
    /**
     * A record is seven Key:value lines in a fixed order, then a closing "----" line. AltBaslik
     * and BildirimText derive from ust, so kayit("1","A","t","yok") holds AltBaslik:A alt and
     * BildirimText:A metni.
     */
    static String kayit(String id, String ust, String tip, String resim) {
        return "RandID:" + id + "\nZaman:01.12.2026 10:05\nUstBaslik:" + ust + "\nAltBaslik:" + ust + " alt\nBildirimTip:" + tip
                + "\nBildirimText:" + ust + " metni\nResimler:" + resim + "\n----\n";
    }

    static void depola(String bildirimler, String idler) throws IOException {
        // silyaz does not create the folder, and opening a file in a missing folder throws.
        new File("sdcard").mkdirs();
        MainActivity.silyaz("bildirimler", bildirimler);
        MainActivity.silyaz("idler", idler);
    }

    @Before
    public void setUp() throws IOException {
        depola(kayit("111111", "Deprem", "k", "yok") + kayit("222222", "Yagmur", "t", "yok"), "111111\n----\n222222\n----\n");
    }

    private static ListView liste(ActivityController<MainActivity> controller) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) controller.get().findViewById(R.id.liste);
    }

    /**
     * Sends down, move and up at y 10, each 50 ms apart. Going from 300 to 100 is a 200 px swipe
     * to the left, well past the touch slop, so it opens the row. Idling afterwards applies the
     * layout that the swipe requested.
     */
    private static void kaydir(View satir, float x1, float x2) {
        long t = SystemClock.uptimeMillis();
        satir.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 10, 0));
        satir.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, 10, 0));
        satir.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String metin(View satir, int id) {
        return ((TextView) satir.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsOneRowPerStoredRecord() {
        ListView liste = liste(Robolectric.buildActivity(MainActivity.class).setup());
        assertEquals(2, liste.getChildCount());
        View satir = liste.getChildAt(1);
        assertEquals("Yagmur", metin(satir, R.id.txtUst));
        assertEquals("Yagmur alt", metin(satir, R.id.txtAlt));
        ImageView ikon = (ImageView) satir.findViewById(R.id.imgIcon);
        // A type t record shows the turuncu drawable.
        assertEquals(R.drawable.turuncu, shadowOf(ikon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Builds the detail from the very intent that the row click started, so it sees only what the
     * list passed on.
     */
    private static DetayActivity detay(int satir) {
        ActivityController<MainActivity> ana = Robolectric.buildActivity(MainActivity.class).setup();
        liste(ana).getChildAt(satir).findViewById(R.id.rel).performClick();
        Intent intent = shadowOf(ana.get()).getNextStartedActivity();
        return Robolectric.buildActivity(DetayActivity.class, intent).setup().get();
    }

    @Test
    public void tappingARowOpensItsDetail() {
        DetayActivity detay = detay(1);
        View kok = detay.getWindow().getDecorView();
        assertEquals("Yagmur", metin(kok, R.id.ustbas));
        assertEquals("Yagmur", metin(kok, R.id.main_textview_title));
        assertEquals("Yagmur alt", metin(kok, R.id.altbas));
        // The text is BildirimText, a newline, then Zaman with time and date swapped and joined by
        // three no-break spaces: 01.12.2026 10:05 becomes 10:05, the spaces, 01.12.2026.
        assertEquals("Yagmur metni\n10:05\u00a0\u00a0\u00a001.12.2026", metin(kok, R.id.textbil));
        int turuncu = detay.getResources().getColor(R.color.turuncu);
        assertEquals(turuncu, ((ColorDrawable) kok.findViewById(R.id.main_toolbar).getBackground()).getColor());
        ImageView daire = (ImageView) kok.findViewById(R.id.circle);
        assertEquals(R.drawable.turuncu, shadowOf(daire.getDrawable()).getCreatedFromResId());
    }

    /**
     * The first getTransformation call fixes the start time at 0, so by 1000 any animation of at
     * most a second has ended and the alpha is its final value. The view must already have an
     * animation, or getAnimation returns null.
     */
    private static float sonAlfa(View v) {
        Transformation t = new Transformation();
        v.getAnimation().getTransformation(0, t);
        v.getAnimation().getTransformation(1000, t);
        return t.getAlpha();
    }

    @Test
    public void headerTitlesFadeAsTheAppBarCollapses() {
        DetayActivity detay = detay(0);
        AppBarLayout bar = (AppBarLayout) detay.findViewById(R.id.main_appbar);
        View baslik = detay.findViewById(R.id.main_textview_title);
        View blok = detay.findViewById(R.id.main_linearlayout_title);
        assertEquals(0f, sonAlfa(baslik), 0);
        // Half collapsed, the title block fades out while the toolbar title stays hidden.
        detay.onOffsetChanged(bar, -bar.getTotalScrollRange() / 2);
        assertEquals(0f, sonAlfa(blok), 0);
        assertEquals(0f, sonAlfa(baslik), 0);
        // Collapses without animation; idling delivers the offset change, and the toolbar title
        // fades in.
        bar.setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, sonAlfa(baslik), 0);
        // Back at offset 0, the block fades in and the title fades out again.
        detay.onOffsetChanged(bar, 0);
        assertEquals(1f, sonAlfa(blok), 0);
        assertEquals(0f, sonAlfa(baslik), 0);
    }

    @Test
    public void swipeRevealsDeleteWhichDropsTheRecordButKeepsItsIdSeen() throws IOException {
        ListView liste = liste(Robolectric.buildActivity(MainActivity.class).setup());
        View satir = liste.getChildAt(0);
        kaydir(satir, 300, 100);
        assertTrue(satir.findViewById(R.id.rel).getTranslationX() < 0);
        satir.findViewById(R.id.delete_layout).performClick();
        // Delete drops the record from bildirimler but leaves its id, so a later poll still skips
        // it.
        assertEquals(kayit("222222", "Yagmur", "t", "yok"), MainActivity.oku("bildirimler"));
        assertEquals("111111\n----\n222222\n----\n", MainActivity.oku("idler"));
        assertEquals(1, liste.getAdapter().getCount());
    }

    @Test
    public void openRowsStayOpenAcrossARestart() {
        ActivityController<MainActivity> ana = Robolectric.buildActivity(MainActivity.class).setup();
        kaydir(liste(ana).getChildAt(1), 300, 100);
        // recreate runs the save and restore of instance state, which carries the ids of the open
        // rows.
        ana.recreate();
        ListView liste = liste(ana);
        assertTrue(liste.getChildAt(1).findViewById(R.id.rel).getTranslationX() < 0);
        assertEquals(0f, liste.getChildAt(0).findViewById(R.id.rel).getTranslationX(), 0);
    }

    /**
     * Idles first so pending broadcasts have set their alarms; returns null when none is
     * scheduled.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void openingTheAppSchedulesPollingThroughTheWakefulService() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Opening the activity scheduled this alarm; firing its PendingIntent must end in a start
        // of AppService.
        alarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootSetsTheAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // The boot broadcast alone has to lead to a scheduled alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(alarm());
    }
}
