package com.lorleza.geek.upload;

import android.content.Context;

import com.lorleza.geek.database.DatabaseHelper;
import com.lorleza.geek.database.RecordDao;
import com.lorleza.geek.http.ConfigJsonCodec;
import com.lorleza.lib.util.PreferenceStore;

final class WhiteListSaveTask implements Runnable {
    final WhiteListManager manager;
    final ConfigJsonCodec.ConfigResult result;

    WhiteListSaveTask(WhiteListManager manager, ConfigJsonCodec.ConfigResult result) {
        this.manager = manager;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            DatabaseHelper.getInstance();
            // The table is cleared first, so the insert replaces the rows rather than adding to
            // them. A failed delete is printed and the insert still runs.
            DatabaseHelper.open().delete("sd183436453618504035", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The token is saved only after a successful insert. A failed insert keeps the old token.
        if (RecordDao.insertKeys(result.hosts)) {
            manager.configValue = result.token;
            InitManager sdkContext = InitManager.getInstance();
            Context context = sdkContext.context;
            PreferenceStore.putString(context, "sd5050403523234393621364950404645", manager.configValue);
        }
    }
}
