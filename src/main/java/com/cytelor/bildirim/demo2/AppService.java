/*
 * Polls a remote text file for a single notification record. When the record's id is new, it posts
 * a system notification and appends the record and its id to text stores under "sdcard/".
 * doWakefulWork runs fetchBildirim, and oku and yaz read and append those stores by name. After a
 * new notification, the repeating alarm is cancelled and OnBootReceiver is broadcast to schedule
 * it again.
 */
package com.cytelor.bildirim.demo2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.cytelor.bildirim.MainActivity;
import com.cytelor.bildirim.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;

public class AppService extends WakefulIntentService {
    public AppService() {
        super("AppService");
    }

    /**
     * Creates the file if it is missing, so an absent store reads as an empty string. The file is
     * read into a buffer sized to its length and decoded with the platform default charset.
     */
    public static String oku(String gelen) throws IOException {
        File myFile = new File("sdcard/"+gelen+".txt");
        myFile.createNewFile();
        int length = (int) myFile.length();
        byte[] bytes = new byte[length];

        FileInputStream in = new FileInputStream(myFile);
        try {
            in.read(bytes);
        } finally {
            in.close();
        }
        return new String(bytes);
    }

    /**
     * Appends ne only if the current contents don't already contain it anywhere, then rewrites the
     * whole file. Calling it twice with the same text stores that text once.
     */
    public static void yaz(String gelen,String ne) throws IOException {
        File myFile = new File("sdcard/"+gelen+".txt");
        myFile.createNewFile();
        int length = (int) myFile.length();
        byte[] bytes = new byte[length];

        FileInputStream in = new FileInputStream(myFile);
        try {
            in.read(bytes);
        } finally {
            in.close();
        }
        String contents = new String(bytes);


        if(!contents.contains(ne))
        contents += ne;


        FileOutputStream fOut = new FileOutputStream(myFile);
        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
        myOutWriter.append(contents);
        myOutWriter.close();
        fOut.close();
    }

    public static void fetchBildirim(Context ctx) {
        Bitmap bm = null;
        URL url;
        Uri alarmSound = null;
        BufferedReader in = null;
        try {

            url = new URL("http://notify.example/haber/bildirim.txt");
            in = new BufferedReader(new InputStreamReader(url.openStream()));


            String inputLine;
            String input = "";

            // Every line gets a trailing newline, so input keeps the record's line layout for
            // storage.
            while ((inputLine = in.readLine()) != null) {
                input += inputLine + "\n";
            }
            // The id check is a substring test against the whole ids store, so an id that appears
            // inside a longer stored id counts as seen.
            String[] satirlar = input.split("\n");
            // only notify for ids that have not been stored yet
            if (!oku("idler").contains(satirlar[0].replaceAll("RandID:", ""))) {


                // Types k and t get their own icon and bundled sound, and type s gets the default
                // notification sound. Any other value leaves both null, so no large icon or sound
                // is set.
                if(satirlar[4].equals("BildirimTip:k")){
                    bm = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.kirmizi);
                    alarmSound = Uri.parse("android.resource://com.cytelor.bildirim/" + R.raw.kirmizi);
                }
                else if(satirlar[4].equals("BildirimTip:t")){
                    bm = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.turuncu);
                    alarmSound = Uri.parse("android.resource://com.cytelor.bildirim/" + R.raw.turuncu);
                }
                else if(satirlar[4].equals("BildirimTip:s")){
                    bm = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.sari);
                    alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }

                // Tapping the notification opens MainActivity, and setAutoCancel removes the
                // notification on tap.
                PendingIntent pi = PendingIntent.getActivity(ctx, 0,
                        new Intent(ctx, MainActivity.class), 0);

                Notification notification = new NotificationCompat.Builder(ctx)
                        .setTicker(satirlar[2])
                        .setSmallIcon(R.drawable.infobox)
                        .setSound(alarmSound)
                        .setContentTitle(satirlar[2].replaceAll("UstBaslik:",""))
                        .setContentText(satirlar[3].replaceAll("AltBaslik:",""))
                        .setContentIntent(pi)
                        .setLargeIcon(bm)
                        .setAutoCancel(true)
                        .build();

                NotificationManager notificationManager =
                        (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);

                // Id 0 is reused, so a newer notification replaces one that is still shown.
                notificationManager.notify(0, notification);
                // The id and the full record are each stored followed by a "----" separator line,
                // which is the layout the list and detail screens split on.
                yaz("idler",satirlar[0].replaceAll("RandID:","").trim()+"\n----\n");
                yaz("bildirimler",input.trim()+"\n----\n");
                Intent intent = new Intent(ctx, OnAlarmReceiver.class);
                PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, 0);
                AlarmManager am = (AlarmManager)ctx.getSystemService(ALARM_SERVICE);
                // Cancelling the alarm and then broadcasting to OnBootReceiver, which registers a
                // matching alarm again, restarts the polling period from now.
                am.cancel(sender);

                ctx.sendBroadcast(new Intent(ctx, OnBootReceiver.class));
            }
        } catch (MalformedURLException e) {

        } catch (IOException e) {

        } finally {
            // Network and file errors are swallowed, so a failed poll does nothing until the next
            // call. The reader is closed here whenever it was opened.
            try {
                if (in != null) in.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Runs on the service's worker thread under the wake lock held by WakefulIntentService.
     */
    @Override
    protected void doWakefulWork(Intent intent, Context ctx) {
        fetchBildirim(ctx);
    }
}
