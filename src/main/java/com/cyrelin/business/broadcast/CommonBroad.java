/*
 * Receives app broadcasts that carry an id and a message in their extras, and for each known id
 * opens a dialog activity and posts a notification. onReceive reads the id under BROAD_ID_KEY and
 * dispatches on it. The offline case shows a string resource, while the other three pass the
 * broadcast's own message through overridable handlers. startDlg launches CommonActivityDlg from
 * the application context and then calls showNotification, whose tap reopens LoginActivity in a
 * fresh task.
 */
package com.cyrelin.business.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.cyrelin.business.MainApplication;
import com.cyrelin.business.R;
import com.cyrelin.business.account.LoginActivity;
import com.cyrelin.business.common.CommonActivityDlg;

/**
 * 公共广播接收器
 */
public class CommonBroad extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		//获取广播值
		Bundle bundle = intent.getExtras();
		// Broadcasts without extras are ignored. A missing id reads as 0, which matches no case
		// and so also does nothing.
		if (bundle != null) {
			int broadValue = bundle.getInt(BroadIds.BROAD_ID_KEY);
			String msg = bundle.getString(BroadIds.MESSAGE);

			switch (broadValue) {
				case BroadIds.OFFLINE_BROAD_ID:
					startDlg(context,MainApplication.getContext().getString(R.string.offlinetips));
					break;
				case BroadIds.DUPLICATE_BROAD_ID:
					handleDuplicateLogin(context, msg);
					break;
				case BroadIds.ROLECHANGE_BROAD_ID:
					handleRoleChange(context, msg);
					break;
				case BroadIds.TOKENEXPIRED_BROAD_ID:
					handleTokenExpired(context, msg);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Subclasses can override these three hooks. By default each one just shows the message it was
	 * given.
	 */
	protected void handleRoleChange(Context context, String msg) {
		startDlg(context, msg);
	}

	protected void handleDuplicateLogin(Context context, String msg) {
		startDlg(context, msg);
	}

	protected void handleTokenExpired(Context context, String msg) {
		startDlg(context, msg);
	}

	private void startDlg(Context context, String msg){
		// The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed for
		// startActivity to work from here.
		Intent intentJump = new Intent(MainApplication.getContext(),CommonActivityDlg.class);
		intentJump.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Bundle bundle = new Bundle();
		bundle.putString("commonTitleText",MainApplication.getContext().getString(R.string.acitvitydlg_tips1));
		bundle.putString("commonTipsText",msg);
		bundle.putString("commonButtonText",MainApplication.getContext().getString(R.string.acitvitydlg_commonbtn));

		intentJump.putExtras(bundle);

		MainApplication.getContext().startActivity(intentJump);

		showNotification(context, msg);
	}
	
	private void showNotification(Context context, String msg) { 
        Intent myIntent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK wipes the existing task, so the login screen becomes
        // its only activity.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, 0, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        int iconId = context.getApplicationInfo().icon;
        Notification noti = new NotificationCompat.Builder(context)
        .setTicker("提示")
        .setContentTitle(msg)
        .setSmallIcon(iconId)
        .setContentIntent(pi) 
        .build(); 
        noti.flags = Notification.FLAG_AUTO_CANCEL; 
        NotificationManager nm = (NotificationManager) context.
         getSystemService(Context.NOTIFICATION_SERVICE); 
        // Because the notification id is fixed, each new alert replaces the previous one instead
        // of stacking.
        nm.notify(574, noti); 
	}
}
