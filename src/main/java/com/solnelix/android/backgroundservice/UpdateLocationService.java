/*
 * A started service with no behaviour of its own; it refuses binding by returning null.
 */
package com.solnelix.android.backgroundservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UpdateLocationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
