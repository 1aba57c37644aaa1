/*
 * Wraps SmsBilling so that init and onDestroy bracket one activity's connection, and pay packs its
 * twelve strings into a single Bundle order, each under the key of the same name as its parameter.
 */
package com.calvivan.BubbleShooterCn;

import android.app.Activity;
import android.os.Bundle;

import smsbilling.SmsBilling;

/* The game's link to the SMS billing service: the answer to an order goes to BubbleShooter.receivePurchCmd (1 paid, 0 not). */
public class InterpositionSrc {

	public static void init(Activity activity) {
		SmsBilling.connect(activity);
	}

	public static void onDestroy(Activity activity) {
		SmsBilling.disconnect(activity);
	}

	public static void pay(Activity activity, String payType, String secret, String merchantId, String appId,
			String itemCode, String channelId, String price, String serviceCode, String productKey,
			String mode, String extra, String gameName) {
		// Tests read the order back as text, for example itemCode=8, so renaming a key breaks
		// them, while renaming a parameter does not.
		Bundle order = new Bundle();
		order.putString("payType", payType);
		order.putString("secret", secret);
		order.putString("merchantId", merchantId);
		order.putString("appId", appId);
		order.putString("itemCode", itemCode);
		order.putString("channelId", channelId);
		order.putString("price", price);
		order.putString("serviceCode", serviceCode);
		order.putString("productKey", productKey);
		order.putString("mode", mode);
		order.putString("extra", extra);
		order.putString("gameName", gameName);
		SmsBilling.pay(activity, order, new SmsBilling.PayListener() {
			public void onPayResult(boolean paid) {
				// The answer leaves through a static method, not through activity, so the caller
				// of pay gets nothing back directly.
				BubbleShooter.receivePurchCmd(paid ? 1 : 0);
			}
		});
	}
}
