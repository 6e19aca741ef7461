/*
 * Builds a notification whose content is a custom RemoteViews layout. applyData and applyStyle
 * store content and style settings in fields. On the first call, build picks a dark or light
 * layout by how close the system template's title text color is to black. Every call then fills a
 * fresh RemoteViews from the stored text, click data, bitmaps, visibilities and colors. Clicks on
 * single views, taps on the notification and swiping it away each fire a broadcast PendingIntent
 * for the receiver that NotificationPoster registers, and NotificationPoster also posts the
 * result.
 */
package com.lorleza.lib.notification.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lorleza.lib.LibResources;
import com.lorleza.lib.constants.EncodedConstants;

import java.util.ArrayList;
import java.util.List;

public final class NotificationBuilder {

    /**
     * Layout resource ids for the two layouts; zero means build substitutes the library default
     * and stores it here.
     */
    private int darkStyle = 0;
    private int lightStyle = 0;

    /**
     * Zero means build substitutes the library launcher icon and keeps it; a null ticker falls
     * back to a string resource.
     */
    private int iconRes = 0;
    private String ticker = null;

    private boolean autoCancel = false;
    private boolean ongoing = false;
    private boolean playSound = true;
    private boolean showTicker = true;

    private Context context;
    /**
     * Null until the first build. After that its layout id decides the layout for all later
     * builds, so changing darkStyle or lightStyle afterwards has no effect.
     */
    private RemoteViews remoteViews;
    /**
     * Each array maps a view id to a value and stays null until applyData supplies one; build
     * skips null or empty arrays.
     */
    private SparseArray<String> textViews = null;
    private SparseArray<String> clickIntents = null;
    private SparseArray<Bitmap> bitmaps = null;
    private SparseBooleanArray visibilities = null;
    private SparseIntArray textColors = null;


    public NotificationBuilder(Context context) {
        this.context = context;
    }

    public interface StringListener {
        void onText(String text);
    }

    public interface IndexedStringListener {
        void onIndexedText(int id, String text);
    }

    /**
     * Applies the view content used when building the notification
     */
    public final void applyData(NotificationData notificationData) {

        // A null argument leaves earlier data in place. The arrays are shared, not copied, so
        // values put into the NotificationData later also show up on the next build.
        if (null != notificationData) {
            this.textViews = notificationData.textViews;
            // click event -- SparseArray<int(view id), String(custom intent data)>
            // send it back as intent extra
            this.clickIntents = notificationData.clickIntents;
            // customized bitmap
            this.bitmaps = notificationData.bitmaps;
            // visibility of views
            this.visibilities = notificationData.visibilities;
            this.textColors = notificationData.textColors;
        }

    }

    public final void applyStyle(StyleConfig styleConfig) {

        // A null argument keeps the current settings. Otherwise every field is overwritten, so a
        // StyleConfig left at its own defaults turns ongoing on, because StyleConfig starts
        // ongoing as true while this class starts it as false.
        if (null != styleConfig) {
            // apply global styles
            this.darkStyle = styleConfig.darkStyle;
            this.lightStyle = styleConfig.lightStyle;

            this.iconRes = styleConfig.iconRes;
            this.playSound = styleConfig.playSound;
            this.showTicker = styleConfig.showTicker;
            this.ticker = styleConfig.ticker;

            this.autoCancel = styleConfig.autoCancel;
            this.ongoing = styleConfig.ongoing;
        }

    }

    public final Notification build() {

        // Without a context there is no package name or resources, so null is returned instead of
        // a notification.
        if (this.context == null) {
            return null;
        }

        // The layout is chosen only once. Later builds reuse that layout in fresh RemoteViews and
        // reapply the data onto them.
        if (this.remoteViews == null) {
            final TextViewFinder textViewFinder = new TextViewFinder(context);
            final Context finderContext = textViewFinder.context;
            // text color of the system notification template
            int color;
            // A FragmentActivity gets the template inflated directly. Any other context applies
            // the RemoteViews into a throwaway FrameLayout.
            if (finderContext instanceof FragmentActivity) {
                color = 0;
                // A plain NotificationCompat notification exposes the platform template in
                // contentView, which may be null, and then color stays 0.
                RemoteViews contentView = new NotificationCompat.Builder(finderContext).build().contentView;
                if (contentView != null) {
                    // The template layout id is inflated directly, giving views whose text color
                    // can be read.
                    ViewGroup group = (ViewGroup) LayoutInflater.from(finderContext).inflate(contentView.getLayoutId(), null);
                    if (group != null) {
                        TextView title = (TextView) group.findViewById(android.R.id.title);
                        if (title != null) {
                            color = title.getCurrentTextColor();
                        } else {
                            // no title view: use the color of the text view with the largest text
                            List<TextView> candidates = new ArrayList<TextView>();
                            textViewFinder.walkViews(group, new TextViewFinder.TextViewCollector(textViewFinder, candidates));
                            // Starting below any real size lets the first non-null candidate win;
                            // because the comparison is strict, ties keep the earlier view.
                            float maxTextSize = Integer.MIN_VALUE;
                            int largestIndex = 0;
                            for (int i = 0; i < candidates.size(); i++) {
                                TextView candidate = candidates.get(i);
                                if (candidate != null) {
                                    float textSize = candidate.getTextSize();
                                    if (textSize > maxTextSize) {
                                        largestIndex = i;
                                        maxTextSize = textSize;
                                    }
                                }
                            }
                            TextView largest = candidates.get(largestIndex);
                            if (largest != null) {
                                color = largest.getCurrentTextColor();
                            }
                        }
                    }
                }
            } else if (finderContext != null) {
                color = 0;
                NotificationCompat.Builder titleBuilder = new NotificationCompat.Builder(finderContext);
                titleBuilder.setContentTitle("DUMMY_TITLE");
                RemoteViews contentView = titleBuilder.build().contentView;
                if (contentView != null) {
                    // apply inflates the template into real views under a throwaway FrameLayout,
                    // and the title color is read from those views.
                    ViewGroup group = (ViewGroup) contentView.apply(finderContext, new FrameLayout(finderContext));
                    TextView title = (TextView) group.findViewById(android.R.id.title);
                    if (title == null) {
                        // With no android.R.id.title view, the finder walks the tree and its color
                        // field gives the result.
                        textViewFinder.walkViews(group, new TextViewFinder.TitleColorFinder(textViewFinder));
                        color = textViewFinder.color;
                    } else {
                        color = title.getCurrentTextColor();
                    }
                }
            } else {
                // No usable context leaves color at 0, which the distance check treats as black,
                // so the dark layout is selected.
                color = 0;
            }
            // pick the layout by how close the template text color is to black
            final int blackColor = Color.BLACK;
            // This is the Euclidean RGB distance from black, ignoring alpha, and it ranges from 0
            // to about 441.7. For example, gray 100,100,100 gives sqrt(3 × 100²) ≈ 173.2, which is
            // under 180, so the dark layout is used; 104,104,104 gives about 180.1 and white gives
            // 441.7, and both choose the light layout.
            final double distance = Math.sqrt(Math.pow(Color.red(blackColor) - Color.red(color), 2) + Math.pow(Color.green(blackColor) - Color.green(color), 2)
                    + Math.pow(Color.blue(blackColor) - Color.blue(color), 2));
            // color close enough
            if (distance < 180) {
                // A zero id is replaced by the library default and written back to the field, so
                // later reads see the resolved id.
                if (darkStyle == 0) {
                    // use default dark style
                    darkStyle = LibResources.NotificationStyleIds.lorleza_notification_dark_style;
                }
                remoteViews = new RemoteViews(this.context.getPackageName(), darkStyle);
            } else {
                if (lightStyle == 0) {
                    // use default light style
                    lightStyle = LibResources.NotificationStyleIds.lorleza_notification_light_style;
                }
                remoteViews = new RemoteViews(this.context.getPackageName(), lightStyle);
            }

        } else {
            // start each build from a fresh copy of the chosen layout
            remoteViews = new RemoteViews(this.context.getPackageName(), remoteViews.getLayoutId());
        }

        // Each of the following loops replays one stored array onto the fresh RemoteViews, keyed
        // by view id, in the ascending key order of the sparse array.
        if (null != textViews && textViews.size() > 0) {
            for (int i = 0; i < textViews.size(); i++) {
                int key = textViews.keyAt(i);
                String value = textViews.get(key);
                if (remoteViews != null) {
                    this.remoteViews.setTextViewText(key, value);
                }
            }
        }

        if (null != clickIntents && clickIntents.size() > 0) {
            for (int i = 0; i < clickIntents.size(); i++) {
                int key = clickIntents.keyAt(i);
                String value = clickIntents.get(key);
                if (null != remoteViews) {
                    // Each clickable view gets its own broadcast, carrying the view id and its
                    // custom data as extras.
                    Intent intent = new Intent(EncodedConstants.saltedKeyThree);
                    intent.putExtra(EncodedConstants.keyTwo, key);
                    intent.putExtra(EncodedConstants.keyOne, value);
                    // Using the view id as request code keeps one PendingIntent per view.
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same id,
                    // so changed click data takes effect.
                    PendingIntent contentIntent = PendingIntent.getBroadcast(this.context, key, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    this.remoteViews.setOnClickPendingIntent(key, contentIntent);
                }
            }
        }

        if (null != bitmaps && bitmaps.size() > 0) {
            for (int i = 0; i < bitmaps.size(); i++) {
                int key = bitmaps.keyAt(i);
                Bitmap bitmap = bitmaps.get(key);
                if (remoteViews != null) {
                    this.remoteViews.setImageViewBitmap(key, bitmap);
                }
            }
        }

        if (null != visibilities && visibilities.size() > 0) {
            for (int i = 0; i < visibilities.size(); i++) {
                int key = visibilities.keyAt(i);
                boolean value = visibilities.get(key);
                if (null != remoteViews) {
                    // False maps to GONE rather than INVISIBLE, so a hidden view also gives up its
                    // space in the layout.
                    if (value) {
                        remoteViews.setViewVisibility(key, View.VISIBLE);
                    } else {
                        remoteViews.setViewVisibility(key, View.GONE);
                    }
                }
            }
        }

        if (null != textColors && textColors.size() > 0) {
            for (int i = 0; i < textColors.size(); i++) {
                int key = textColors.keyAt(i);
                int value = textColors.get(key);
                if (null != remoteViews) {
                    this.remoteViews.setTextColor(key, value);
                }
            }

        }

        // click to trigger this intent
        Intent intent = new Intent(EncodedConstants.saltedKeyTwo);
        // The content and delete intents share request code 0 but differ in action, so they remain
        // separate PendingIntents.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // swipe to trigger this intent
        Intent deleteIntent = new Intent(EncodedConstants.saltedKeyOne);
        PendingIntent delete = PendingIntent.getBroadcast(this.context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel id must match the channel that NotificationPoster.init creates on API 26 and
        // above.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, NotificationPoster.CHANNEL_ID);


        if (this.iconRes == 0) {
            // The default icon is written back, so later builds reuse it.
            this.iconRes = LibResources.NotificationDrawableIds.lorleza_notification_ic_launcher;
        }
        // small icons
        builder.setSmallIcon(this.iconRes);
        builder.setContentIntent(contentIntent);
        builder.setDeleteIntent(delete);

	    // Show current timestamp
        builder.setWhen(System.currentTimeMillis());


        // Both setters set and clear, so each build reflects the current ongoing and autoCancel
        // values.
        builder.setOngoing(this.ongoing);
        builder.setAutoCancel(this.autoCancel);

        // When showTicker is false no ticker is set; otherwise a null ticker falls back to the
        // library string resource.
        if (this.showTicker) {
            // ticker as the status bar text
            String ticker1 = this.ticker;

            if (null == this.ticker) {
                ticker1 = this.context.getString(LibResources.LibStringIds.lorleza_ticker);
            }

            builder.setTicker(ticker1);
        }

        if (Build.VERSION.SDK_INT >= 16) {
            // The priority field exists from API 16.
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        Notification notification = builder.build();
        // Replacing contentView after build makes the custom layout the collapsed view, in place
        // of the template the builder produced.
        notification.contentView = this.remoteViews;

        if (android.os.Build.VERSION.SDK_INT >= 16) {
            // Devices whose manufacturer matches one of four constants get no expanded view; all
            // others reuse the same RemoteViews as bigContentView.
            boolean skip = Build.MANUFACTURER.equalsIgnoreCase(EncodedConstants.keySix)
                    || Build.MANUFACTURER.equalsIgnoreCase(EncodedConstants.keySeven)
                    || Build.MANUFACTURER.equalsIgnoreCase(EncodedConstants.keyEight)
                    || Build.MANUFACTURER.equalsIgnoreCase(EncodedConstants.keyNine);
            if (!skip) {
                notification.bigContentView = remoteViews;
            }
        }

        // make sure the notification be above others
        notification.priority = Notification.PRIORITY_MAX;

        // When playSound is false, defaults keep whatever the builder set.
        if (this.playSound) {
            // default sound and vibration
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        }

        return notification;
    }
}
