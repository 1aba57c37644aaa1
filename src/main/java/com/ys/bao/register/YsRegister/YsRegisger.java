/*
 * Registers the app with a server until the server accepts it. start checks a preferences flag
 * and, if it is unset, builds an instance that posts the channel id, IMEI, IMSI and app id as a
 * form body through RegisterClient. The flag is set only when the server answers 200 with a body
 * exactly equal to "ok". Any other outcome leaves the flag unset, so the next start call tries
 * again.
 */
package com.ys.bao.register.YsRegister;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;

// 未注册时向服务器上报渠道id、imei、imsi和appid，成功后记录已注册
public class YsRegisger {
    private static final String TAG = "YsRegisger";

    private static final String version = "1.0.1";

    private static final String REGISTER_URL = "http://register.example:8080/Post.ashx";

    private static final String KEY_CHANNEL_ID = "cid"; // 渠道包id
    private static final String KEY_IMEI = "imei"; // 当前手机imei，获取不到取15个0
    private static final String KEY_IMSI = "imsi"; // 当前手机imsi，获取不到取14个0
    private static final String KEY_APP_ID = "appid"; // 游戏唯一标识

    private static final String KEY_OK = "ok";
    private static final String KEY_REGISTERED = "registered";

    private static final String NIL_IMEI = "000000000000000";
    private static final String NIL_IMSI = "00000000000000";

    // 发布渠道
    private String mPublisherId = null;
    private String mAppId = null;
    private Context mContext = null;
    /**
     * Only start assigns this, so getInstance returns null until a start call finds the app
     * unregistered.
     */
    private volatile static YsRegisger instance = null;

    /***
     * 获取YsRegisger实例静态方法
     */
    public synchronized static YsRegisger getInstance() {
        return instance;
    }

    public static String getVersion() {
        return version;
    }

    public static boolean getRegistered(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_REGISTERED, false);
    }

    public static void setRegistered(Context context, boolean registered) {
        // commit writes synchronously, so the caller waits until the flag is stored.
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_REGISTERED, registered).commit();
    }

    /**
     * 尚未注册时创建实例并发起注册
     *
     * @param context
     * @param APP_ID
     *            //游戏唯一标识
     * @param publisher_id
     *            //渠道包id
     */
    public static void start(Context context, String APP_ID, String publisher_id) {
        // While unregistered, each call replaces instance and sends a new request.
        if (!getRegistered(context)) {
            instance = new YsRegisger(context, APP_ID, publisher_id);
            instance.register();
        }
    }

    /**
     *
     * @param context
     * @param APP_ID
     *            //游戏唯一标识
     * @param publisher_id
     *            //渠道包id
     */
    public YsRegisger(Context context, String APP_ID, String publisher_id) {
        mAppId = APP_ID;
        mPublisherId = publisher_id;
        mContext = context;
    }

    private void register() {
        RegisterClient registerClient = new RegisterClient(mContext,
                new RegisterListener() {
                    public void onHttpResponse(Integer result,
                            ByteArrayOutputStream outputStream) {
                        // Runs on the worker thread. The body is decoded with the platform default
                        // charset and must equal "ok" exactly, including case and whitespace.
                        if (200 == result) {
                            String data = new String(outputStream.toByteArray());
                            if (data.equals(KEY_OK)) {
                                setRegistered(mContext, true);
                            }
                        }
                    }
                });
        // The arguments are positional: URL first, then form body, matching the para indexes that
        // RegisterClient reads.
        registerClient.execute(REGISTER_URL, getRegisterParam());
    }

    private String getRegisterParam() {
        // Example: publisher "p1" and app "g7" on a device with unreadable ids give
        // cid=p1&imei=000000000000000&imsi=00000000000000&appid=g7. Values are inserted as given,
        // without URL encoding, so a null id becomes "null".
        StringBuffer sb = new StringBuffer(KEY_CHANNEL_ID + "=" + mPublisherId);
        sb.append("&" + KEY_IMEI + "=" + getIMEI(mContext));
        sb.append("&" + KEY_IMSI + "=" + getIMSI(mContext));
        sb.append("&" + KEY_APP_ID + "=" + mAppId);
        return sb.toString();
    }

    private String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager phone = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // getDeviceId can throw SecurityException without the phone-state permission. That
            // case, a null service and a null id all fall back to the 15-zero placeholder.
            imei = phone.getDeviceId();
            if (imei == null) {
                imei = NIL_IMEI;
            }
        } catch (Exception e) {
            imei = NIL_IMEI;
        }

        return imei;
    }

    private String getIMSI(Context context) {
        String imsi = null;
        try {
            TelephonyManager phone = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Same fallback as getIMEI, but with the 14-zero placeholder.
            imsi = phone.getSubscriberId();
            if (imsi == null) {
                imsi = NIL_IMSI;
            }
        } catch (Exception e) {
            imsi = NIL_IMSI;
        }

        return imsi;
    }

}
