/*
 * Turns incoming broadcasts into calls on the shared listener registry. Two actions are relayed as
 * fixed events through its broadcast method. A value-changed action carries an int and a string
 * extra, which are handed to each registered listener directly. A null intent or context, or an
 * unmatched action, does nothing.
 */
package com.lorleza.lib.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorleza.lib.constants.EncodedConstants;
import com.lorleza.lib.notification.listener.ListenerRegistry;
import com.lorleza.lib.notification.listener.NotificationListener;

public class NotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null && context != null)
        {
            if (intent.getAction().equals(EncodedConstants.firstEventAction))
            {
                ListenerRegistry.getInstance().broadcast(EncodedConstants.firstEvent);
            }
            else if (intent.getAction().equals(EncodedConstants.secondEventAction))
            {
                ListenerRegistry.getInstance().broadcast(EncodedConstants.secondEvent);
            }
            else if (intent.getAction().equals(EncodedConstants.valueChangedAction))
            {
            	// A missing int extra reads as 0, and a missing string extra gives null, which is
            	// passed on unchanged.
            	int value = intent.getIntExtra(EncodedConstants.intExtraKey, 0);
                String key = intent.getStringExtra(EncodedConstants.stringExtraKey);
                ListenerRegistry registry = ListenerRegistry.getInstance();
            	
        		// The size is read once before the loop, so listeners added during delivery are
        		// not called in this pass; null entries are skipped.
        		int size = registry.listeners.size();
            	for (int i = 0; i < size; i++)
            	{
            		NotificationListener obj = registry.listeners.get(i);
            		if (obj != null)
            		{
            			obj.onValueChanged(value, key);
            		}
            	}
            }
        }
    }
}
