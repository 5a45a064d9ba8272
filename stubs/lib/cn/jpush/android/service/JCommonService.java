// Stand-in for JPush (not served by any registry): a push service; plain stand-in that lets the code run.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service JCore binds to; nothing to do here. */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
