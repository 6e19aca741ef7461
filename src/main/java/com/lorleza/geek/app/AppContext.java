/*
 * Application subclass whose onCreate hands the application context to process-wide singletons,
 * starts the scene SDK and clears the POI cache on each process start.
 */
package com.lorleza.geek.app;

import android.app.Application;

import com.lorleza.geek.app.core.ComponentInitializer;
import com.lorleza.geek.app.core.LocationService;
import com.lorleza.geek.app.db.SearchDao;

public class AppContext extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The adapters inflate views through this shared field, so it is set first.
        com.lorleza.geek.app.core.AppContext.getInstance().context = getApplicationContext();
        LocationService.getInstance().init(getApplicationContext());

        ComponentInitializer.init(getApplicationContext());
        // Starts the background scene SDK.
        com.lorleza.geek.ui.sdk.cache.AppContext.getInstance().start(getApplicationContext(), null);

        SearchDao.clearPoiCache();

    }

}
