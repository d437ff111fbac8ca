// Stand-in for the app's server: the account endpoints (login, logout, get/user/basic) and the privacy page.
package com.galrarel.kys.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountEndpoints {

    public static void register(AppServer server) {
        // login(username = mobile, pwd, login_type): opens a session (cookie) and answers the user
        server.postOpen("login", call -> {
            User user = server.userByMobile(call.param("username", ""));
            if (user == null || !user.password.equals(call.param("pwd"))) {
                return Envelope.fail("用户名或密码错误");
            }
            call.header("Set-Cookie", AppServer.SESSION_COOKIE + "=" + server.openSession(user) + "; Path=/");
            return userModel(user);
        });
        server.post("logout", call -> {
            server.closeSession(call.cookie(AppServer.SESSION_COOKIE));
            call.header("Set-Cookie", AppServer.SESSION_COOKIE + "=; Path=/; Max-Age=0");
            return null;
        });
        server.get("get/user/basic", call -> userModel(call.user()));
        server.page("media/yssm.html", "text/html; charset=utf-8",
                "<html><head><meta charset=\"utf-8\"><title>隐私协议</title></head><body><h3>隐私协议</h3>"
                        + "<p>本应用只在您的账号下保存您录入和测量的健康数据，不向第三方提供。</p></body></html>");
    }

    /**
     * The user as the app's UserModel reads it (its field names); new height and weight (the profile's new_height,
     * new_weight): the latest measured, else the base values.
     */
    public static Map<String, Object> userModel(User user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", user.uid);
        m.put("name", user.name);
        m.put("mobile", user.mobile);
        m.put("email", user.email);
        m.put("avatar", user.avatar);
        m.put("birthday", user.birthday);
        m.put("groupName", user.groupName);
        m.put("gender", user.gender);
        m.put("level", MineEndpoints.levelOf(MineEndpoints.kValue(user)));
        m.put("height", user.height);
        m.put("weight", user.weight);
        m.put("newHeight", user.newHeight());
        m.put("newWeight", user.newWeight());
        return m;
    }
}
