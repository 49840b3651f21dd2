package com.weltaza.astrq.filesystem.index;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background indexing below API 21, started by IndexUtil's alarm; stops when done.
 */
public class IndexService extends Service {
    private IndexJobService.IndexTask task;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (task == null) {
            task = new IndexJobService.IndexTask() {
                @Override
                protected void onPostExecute(Void result) {
                    stopSelf();
                }
            };
            task.execute();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        task.cancel(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
