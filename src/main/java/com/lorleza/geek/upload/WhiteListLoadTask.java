package com.lorleza.geek.upload;

import android.database.Cursor;

import com.lorleza.geek.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

final class WhiteListLoadTask implements Runnable {
    final WhiteListManager manager;

    WhiteListLoadTask(WhiteListManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The list is built in a local and assigned at the end, so readers see either the old list
        // or the complete new one.
        List<String> whiteList = new ArrayList<String>();
        DatabaseHelper.getInstance();
        Cursor cursor = DatabaseHelper.open().query("sd183436453618504035", new String[]{"sd50504035"},
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            whiteList.add(cursor.getString(cursor.getColumnIndex("sd50504035")));
        }
        cursor.close();
        manager.whiteList = whiteList;
    }
}
