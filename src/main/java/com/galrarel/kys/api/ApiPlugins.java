/*
 * Turns a not-logged-in result code into a forced logout. It clears local user data and stored
 * cookies, then opens the login screen as a fresh task. Any other code is left untouched for the
 * caller.
 */
package com.galrarel.kys.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galrarel.kys.MyApplication;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.account.LoginActivity;

public class ApiPlugins {

    /**
     * Returns true only for ERROR_NO_LOGIN, after the redirect has started; every other code
     * yields false and nothing is changed.
     */
    public static boolean handleError(Context context, int code) {
        if (ApiCode.ERROR_NO_LOGIN == code) {
            // The mobile is read before UserInfo.clear runs so it can still be passed to the login
            // screen as the "account" extra.
            String mobile = UserInfo.getMobile(context);
            UserInfo.clear(MyApplication.getContext());
            MyApi.getRetrofit(context).deleteCookie();
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK drops the
            // existing back stack so Back cannot return to logged-in screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!TextUtils.isEmpty(mobile))
                intent.putExtra("account", mobile);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

}
