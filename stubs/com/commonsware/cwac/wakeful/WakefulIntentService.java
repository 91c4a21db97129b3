// Stand-in for the CWAC wakeful library's WakefulIntentService, which no registry here serves:
// the work that sendWakefulWork asks for runs on the service's worker thread under a partial wake lock.
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {
    private static PowerManager.WakeLock lock;

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent, Context ctx);

    private static synchronized PowerManager.WakeLock lock(Context ctx) {
        if (lock == null) {
            PowerManager pm = (PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
        }
        return lock;
    }

    /**
     * Only this Class overload exists here. The library also has one taking an Intent, and
     * scheduleAlarms with an AlarmListener.
     */
    public static void sendWakefulWork(Context ctx, Class<?> service) {
        lock(ctx).acquire();
        ctx.startService(new Intent(ctx, service));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent, this);
        } finally {
            if (lock(this).isHeld()) lock(this).release();
        }
    }
}
