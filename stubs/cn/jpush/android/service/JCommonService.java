// Stand-in for JPush's common service (cn.jpush.android.service.JCommonService), which the app subclasses so
// that the push SDK can run in the app's process. Nothing connects to it here.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
