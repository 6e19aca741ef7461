/*
 * Posts and cancels the library notification under the fixed id 100 from one shared instance. init
 * must run first: it stores the context, registers a receiver for the three broadcast actions that
 * NotificationBuilder attaches, creates the notification channel on API 26 and above, and
 * registers this instance with ListenerRegistry. show then builds through the assigned builder, or
 * a default one, and notifies. Text events from the registry are forwarded to the optional
 * stringListener and indexedListener fields.
 */
package com.lorleza.lib.notification.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.lorleza.lib.LibResources;

import com.lorleza.lib.constants.EncodedConstants;
import com.lorleza.lib.notification.listener.ListenerRegistry;
import com.lorleza.lib.notification.listener.NotificationListener;
import com.lorleza.lib.notification.receiver.NotificationReceiver;

public class NotificationPoster implements NotificationListener {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile NotificationPoster instance = null;

    /** The channel the notification is posted in (API 26+). */
    public static final String CHANNEL_ID = "scene";

    public Context context = null;
    private NotificationManager notificationManager;

    public boolean registered = false;
    public NotificationBuilder builder;
    public NotificationBuilder.StringListener stringListener;
    public NotificationBuilder.IndexedStringListener indexedListener;
    public NotificationReceiver receiver;


    private NotificationPoster() {

    }

    public static NotificationPoster getInstance() {
        if (instance == null) {
            synchronized (NotificationPoster.class) {
                if (instance == null) {
                    instance = new NotificationPoster();
                }
            }
        }
        return instance;
    }


    /**
     * init to register the receiver and listener
     */
    public final void init(Context context) {
        // The registered flag turns repeated calls into no-ops, so the receiver and listener are
        // registered only once; a null context does nothing.
        if (context != null && !registered) {
            this.context = context;

	        this.notificationManager = (NotificationManager) this.context
	                .getSystemService(Context.NOTIFICATION_SERVICE);

	        this.receiver = new NotificationReceiver();
            IntentFilter filters = new IntentFilter();
            filters.addAction(EncodedConstants.saltedKeyTwo);
            filters.addAction(EncodedConstants.saltedKeyOne);
            filters.addAction(EncodedConstants.saltedKeyThree);
            // On API 33 and above the receiver is registered as not exported, so broadcasts from
            // other apps do not reach it.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(this.receiver, filters, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this.receiver, filters);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(LibResources.LibStringIds.lorleza_title), NotificationManager.IMPORTANCE_DEFAULT));
            }
            
            ListenerRegistry.getInstance().register(this);

            registered = true;
        }
    }

    /**
     * Shows notification
     */
    public final void show() {
        // Does nothing until init has stored a context.
        if (context != null) {
            if (!registered)
                init(context);
            if (null != notificationManager) {
                Notification notification = null;
                // Without an assigned builder, a new default one is made on every call, so the
                // layout choice is redone each time instead of being cached.
                if (null == builder) {
                    // default builder, use default style
                    NotificationBuilder builder = new NotificationBuilder(this.context);
                    notification = builder.build();
                } else {
                    // custom builder
                    notification = builder.build();
                }
                
                // The fixed id 100 means each call replaces the shown notification, and cancel
                // removes it by the same id.
                this.notificationManager.notify(100, notification);
            }
        }
    }

    @Override
    public final void onTextChanged(String text) {
        // Events are dropped while no listener is assigned.
        if (stringListener != null) {
            stringListener.onText(text);
        }
    }

    /**
     * Forwards the indexed text to the indexed listener
     */
    @Override
    public final void onValueChanged(int id, String value) {
        if (indexedListener != null) {
            indexedListener.onIndexedText(id, value);
        }
    }

    public final void cancel() {
    	if (null != notificationManager) {
    		this.notificationManager.cancel(100);
    	}
    }

}
