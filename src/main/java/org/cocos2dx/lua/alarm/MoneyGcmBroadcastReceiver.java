/*
 * Routes incoming push messages and decides whether each is shown as a notification. A payload
 * whose "custom" JSON holds an "a" object of type "lucky_code" is first saved through
 * LuckScratchApp. If the app's activity is then resumed, the ordered broadcast is aborted and
 * nothing else happens. Otherwise the message is handed to the base receiver only when
 * ExtToolForAndroid.isPushOpen() returns false. Between 22:30 and 07:30 the intent is first
 * rewritten so the notification is silent.
 */
package org.cocos2dx.lua.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.onesignal.FCMBroadcastReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.ExtToolForAndroid;
import org.cocos2dx.lua.LuckScratchApp;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyGcmBroadcastReceiver extends FCMBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String custom = intent.getStringExtra("custom");
        // A missing or malformed payload, or a JSON error, skips the lucky-code branch and falls
        // through to the normal notification handling.
        if (!TextUtils.isEmpty(custom)) {
            try {
                JSONObject rs= new JSONObject(custom);
                JSONObject json = rs.optJSONObject("a");
                if (json != null) {
                    if (TextUtils.equals("lucky_code", json.optString("type"))) {
                        LuckScratchApp.SaveLuckyCode(context, json.toString());
                        AppActivity activity = AppActivity.GetInstance();
                        // Only a live, resumed activity suppresses the notification. In the
                        // background the code is saved but still shown.
                        if (activity != null && !activity.isDestroyed() && activity.isResume()){
                            setAbort();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        if (!ExtToolForAndroid.isPushOpen()) {
            //判断防打扰时间
            Calendar instance = Calendar.getInstance();
            instance.setTime(new Date());
            int hour = instance.get(Calendar.HOUR_OF_DAY);
            int minute = instance.get(Calendar.MINUTE);
            // Both bounds are inclusive: 22:30 and 07:30 count as quiet, while 22:29 and 07:31 do
            // not.
            if ((hour > 22 || (hour == 22 && minute >= 30)) || (hour < 7 || (hour == 7 && minute <= 30))) { //满足防打扰时间
                //设置新的chnl, 关闭震动和声音

                JSONObject json = new JSONObject();
                try {
                    // A new random channel id per message, so each quiet-hours notification gets
                    // its own channel settings.
                    json.put("id", UUID.randomUUID().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("chnl", json.toString());
                intent.putExtra("vib", 0);
                intent.putExtra("sound", "null");
            }

            super.onReceive(context, intent);
        }
    }

    private void setAbort(){
        // Aborting and setting a result only applies to ordered broadcasts, so plain broadcasts
        // are left untouched.
        if (isOrderedBroadcast()) {
            abortBroadcast();
            setResultCode(Activity.RESULT_OK);
        }
    }
}
