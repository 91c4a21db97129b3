/*
 * Schedules a repeating wakeup alarm that broadcasts to OnAlarmReceiver, first firing one interval
 * after now.
 */
package com.cytelor.bildirim.demo2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class OnBootReceiver extends BroadcastReceiver {
  public static int PERIOD=1000*60;
  public static int PERIODs=1000*60;
   @Override
  public void onReceive(Context context, Intent intent) {
    // The interval is twice PERIOD, which is 120000 ms with the default, used both as the first
    // delay and as the repeat. Request code 0 and the same intent replace any earlier matching
    // alarm.
    PERIODs=PERIOD*2;
    AlarmManager mgr=
      (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    PendingIntent pi=
      PendingIntent.getBroadcast(context, 0, new Intent(context,
                                                        OnAlarmReceiver.class),
                                 0);
      mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
              SystemClock.elapsedRealtime()+PERIODs, PERIODs, pi);
  }
}
