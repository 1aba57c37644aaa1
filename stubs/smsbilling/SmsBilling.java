/*
 * Stand-in for the SMS billing service, which can't be had here: an activity connects it, hands it
 * orders and hears the answer. It answers unpaid; only a test's own call to setPaid(true) makes it
 * answer paid. It refuses (answers unpaid) an order from an activity that has not connected it.
 */
package smsbilling;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class SmsBilling {
	private static final String TAG = "SmsBilling";

	public interface PayListener {
		void onPayResult(boolean paid);
	}

	private static Activity connected;
	private static boolean paid = false;

	public static void setPaid(boolean answer) {
		paid = answer;
	}

	public static void connect(Activity activity) {
		connected = activity;
		Log.i(TAG, "connected " + activity.getPackageName());
	}

	public static void disconnect(Activity activity) {
		if (connected == activity) {
			connected = null;
		}
		Log.i(TAG, "disconnected");
	}

	public static void pay(Activity activity, Bundle order, PayListener listener) {
		if (connected != activity) {
			Log.w(TAG, "order refused, not connected: " + order);
			listener.onPayResult(false);
			return;
		}
		Log.i(TAG, "order " + order + (paid ? ": paid" : ": not paid"));
		listener.onPayResult(paid);
	}
}
