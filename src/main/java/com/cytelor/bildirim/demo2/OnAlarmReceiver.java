/*
 * Turns each alarm broadcast into a start of AppService through WakefulIntentService, so the work
 * runs under a wake lock.
 */
package com.cytelor.bildirim.demo2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class OnAlarmReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    WakefulIntentService.sendWakefulWork(context, AppService.class);
  }
}
