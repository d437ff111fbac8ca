// Stand-in for the app's server: the Mine tab's endpoints (profile edits and avatar, level and K value,
// version check and the update file, password change).
package com.galrarel.kys.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Profile: set/user/info/{truename, mobile, sex, birthday, height, weight} change the session user's profile (read back
 * by get/user/basic); set/user/info/avatar keeps the uploaded picture, serves it under /media/avatar/ and answers its
 * path. set/vip/passwd changes the password when the old one matches. set/feedback keeps the user's notes under
 * rows("feedback") (a note may not be empty).
 *
 * <p>Level: the user's K value is the kcal of the step records that the app uploads (set/sport/values, kept under
 * rows(SportEndpoints.STEP), field all_kcal) in thousands; the level is the highest of {@link #LEVEL_SCORES} reached.
 * api/level/app answers it with the level reached (upgrade1) and the next one (upgrade2); get/user/basic and the
 * ranking answer the same level.
 *
 * <p>Version: the latest app version is published with {@link #publish(AppServer, int, String)} (by default version
 * code 2); get/check/version offers it (update 1) when it is newer than the asked "ver", with the url of its file,
 * which the server serves as a small package under /media/app/.
 */
public class MineEndpoints {

    /** The K value each level 0..4 starts at. */
    public static final float[] LEVEL_SCORES = {0, 10, 30, 60, 100};

    /** Makes version (a version code) with its release notes the latest app version. */
    public static void publish(AppServer server, int version, String desc) {
        Map<String, Object> latest = server.data("app_version", LinkedHashMap::new);
        latest.put("version", version);
        latest.put("desc", desc);
    }

    public static void register(AppServer server) {
        server.post("set/user/info/truename", call -> {
            String name = call.param("truename", "").trim();
            if (name.isEmpty()) {
                return Envelope.fail("姓名不能为空");
            }
            call.user().name = name;
            return null;
        });
        server.post("set/user/info/mobile", call -> {
            String mobile = call.param("mobile", "");
            if (!mobile.matches("1\\d{10}")) {
                return Envelope.fail("手机号无效");
            }
            User other = server.userByMobile(mobile);
            if (other != null && other != call.user()) {
                return Envelope.fail("该手机号已被使用");
            }
            call.user().mobile = mobile;
            return null;
        });
        server.post("set/user/info/sex", call -> {
            int sex = call.intParam("sex", -1);
            if (sex < 0 || sex > 2) {
                return Envelope.fail("性别无效");
            }
            call.user().gender = sex;
            return null;
        });
        server.post("set/user/info/birthday", call -> {
            String birthday = call.param("value", "");
            if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return Envelope.fail("生日格式无效");
            }
            call.user().birthday = birthday;
            return null;
        });
        server.post("set/user/info/height", call -> {
            float height = call.floatParam("height", 0);
            if (height <= 0) {
                return Envelope.fail("身高无效");
            }
            call.user().height = height;
            call.user().heightDate = now();
            return null;
        });
        server.post("set/user/info/weight", call -> {
            float weight = call.floatParam("weight", 0);
            if (weight <= 0) {
                return Envelope.fail("体重无效");
            }
            call.user().weight = weight;
            call.user().weightDate = now();
            return null;
        });
        server.post("set/user/info/avatar", call -> {
            Call.Part photo = call.part(call.param("value", "photo"));
            if (photo == null || photo.bytes.length == 0) {
                return Envelope.fail("请选择头像图片");
            }
            List<Object> avatars = call.user().data("avatars", java.util.ArrayList::new);
            avatars.add(photo.bytes);
            String path = "/media/avatar/" + call.user().uid + "_" + avatars.size() + ".jpg";
            server.page(path.substring(1), photo.contentType == null ? "image/jpeg" : photo.contentType, photo.bytes);
            call.user().avatar = path;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("url", path);
            return d;
        });
        server.post("set/vip/passwd", call -> {
            if (!call.user().password.equals(call.param("primitive_passwd"))) {
                return Envelope.fail("原密码错误");
            }
            String password = call.param("new_passwd", "");
            if (password.isEmpty()) {
                return Envelope.fail("新密码不能为空");
            }
            call.user().password = password;
            return null;
        });
        // set/feedback(uid, content): the settings' feedback note, kept per user
        server.post("set/feedback", call -> {
            if (call.param("content", "").trim().isEmpty()) {
                return Envelope.fail("请输入反馈内容");
            }
            call.user().rows("feedback").add(call.form());
            return null;
        });

        server.get("api/level/app", call -> {
            float score = kValue(call.user());
            int level = levelOf(score);
            int next = Math.min(level + 1, LEVEL_SCORES.length - 1);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("score", score);
            d.put("upgrade_point", score);
            d.put("upgrade1", level(level));
            d.put("upgrade2", level(next));
            return d;
        });

        server.get("get/check/version", call -> {
            Map<String, Object> latest = server.data("app_version", LinkedHashMap::new);
            if (latest.isEmpty()) {
                publish(server, 2, "修复已知问题，提升运行稳定性。");
            }
            int version = (Integer) latest.get("version");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("update", version > call.intParam("ver", 0) ? 1 : 0);
            d.put("version", version);
            d.put("url", server.url() + "/media/app/kys-" + version + ".apk");
            d.put("desc", latest.get("desc"));
            return d;
        });
        server.getOpen("media/app/*", call -> new Raw(200, "application/vnd.android.package-archive",
                ("KYS update package " + call.path()).getBytes(StandardCharsets.UTF_8)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The user's K value: the kcal of the uploaded step records, in thousands. */
    public static float kValue(User user) {
        float score = 0;
        for (Map<String, String> row : user.rows(SportEndpoints.STEP)) {
            score += SportEndpoints.floatOf(row, "all_kcal") / 1000f;
        }
        return score;
    }

    /** The highest level 0..4 whose K value the score reaches. */
    public static int levelOf(float score) {
        int level = 0;
        while (level + 1 < LEVEL_SCORES.length && score >= LEVEL_SCORES[level + 1]) {
            level++;
        }
        return level;
    }

    private static Map<String, Object> level(int type) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("score", LEVEL_SCORES[type]);
        return m;
    }
}
