// Stand-in for the Firebase Cloud Messaging client (see FirebaseMessaging): the app's service is
// started with the MESSAGING_EVENT action, its extras being a message's data or a new token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends Service {

  public static final String ACTION = "com.google.firebase.MESSAGING_EVENT";
  private static final String EXTRA_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

  /** Delivers a data message to the app's messaging service, as the push server would. */
  public static void deliver(Context context, Map<String, String> data) {
    Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
    for (Map.Entry<String, String> e : data.entrySet()) intent.putExtra(e.getKey(), e.getValue());
    context.startService(intent);
  }

  static void newToken(Context context, String token) {
    try {
      context.startService(new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA_TOKEN, token));
    } catch (IllegalStateException e) {
      // a background app may not start services; the token still reaches the caller
    }
  }

  public void onMessageReceived(RemoteMessage message) {}

  public void onNewToken(String token) {}

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Bundle extras = intent == null ? null : intent.getExtras();
    if (extras != null && extras.containsKey(EXTRA_TOKEN)) {
      onNewToken(extras.getString(EXTRA_TOKEN));
    } else if (extras != null) {
      Map<String, String> data = new HashMap<>();
      for (String key : extras.keySet()) data.put(key, extras.getString(key));
      onMessageReceived(new RemoteMessage(data));
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
