/*
 * Turns server reply strings into entities with one shared Gson instance. List replies go through
 * getDocs, which reads the docs array, and result-code replies go through getResult. Both first
 * pass through parse, which catches any Gson exception, logs the raw json and returns null.
 * Callers therefore see null both for bad input and for a missing key.
 */
package cneb.app.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import cneb.app.entity.IndexEntity;
import cneb.app.entity.KePuEntity;
import cneb.app.entity.LoginEntity;
import cneb.app.entity.MessageEntity;
import cneb.app.entity.PinglunEntity;
import cneb.app.entity.UserInfoEntity;

/**
 * 解析服务器应答。列表形如 {"numFound","rows","start","numPage","docs":[...]}，
 * 结果码形如 {"result":"0"}，城市编码形如 {"mc":{"name":"北京市","id":"1101"}}。
 * 解析不了时返回 null。
 */
public class JsonParser {

    private static final String TAG = JsonParser.class.getSimpleName();
    private static final Gson GSON = new Gson();

    /** 资讯列表（GetPageCollServlet、AppWordsByNew） */
    public static List<IndexEntity> getIndexData(String json) {
        // The anonymous TypeToken subclass keeps the generic element type at runtime, which a
        // plain List.class cannot do.
        return getDocs(json, new TypeToken<List<IndexEntity>>() {}.getType());
    }

    /** 科普列表（getKpInfo） */
    public static List<KePuEntity> getKepuData(String json) {
        return getDocs(json, new TypeToken<List<KePuEntity>>() {}.getType());
    }

    /** 求救记录（getPublishByUserid） */
    public static List<MessageEntity> getHelpData(String json) {
        return getDocs(json, new TypeToken<List<MessageEntity>>() {}.getType());
    }

    /** 评论列表（GetLiuYansServlet） */
    public static List<PinglunEntity> getPinglunListData(String json) {
        return getDocs(json, new TypeToken<List<PinglunEntity>>() {}.getType());
    }

    /** 个人信息（personalInfo），用户不存在时服务器回空串 */
    public static List<UserInfoEntity> getUserInfoData(String json) {
        // For an empty reply Gson returns null from parse, so this method returns null rather than
        // an empty list.
        return getDocs(json, new TypeToken<List<UserInfoEntity>>() {}.getType());
    }

    /** 登录（appLogin）：result 0 成功，3 用户不存在，4 密码错误 */
    public static LoginEntity getLoginData(String json) {
        return parse(json, LoginEntity.class);
    }

    /** 注册（AppRegistLast）结果码 */
    public static String getRegistData(String json) {
        return getResult(json);
    }

    /** 发表评论（LiuYanServlet）结果码，"0" 成功 */
    public static String getLiuyanData(String json) {
        return getResult(json);
    }

    /** 修改资料（UpdateUserInfoServlet）结果码，空串为成功 */
    public static String getChangeInfoData(String json) {
        return getResult(json);
    }

    /** 城市编码（GetJsonServlet） */
    public static String getCityId(String json) {
        JsonObject root = parse(json, JsonObject.class);
        // If the mc object has no id, or its id is JSON null, string turns that into null.
        return root == null || !root.has("mc") ? null : string(root.getAsJsonObject("mc").get("id"));
    }

    /** 讯飞听写结果 {"ws":[{"cw":[{"w":"词"}]}]}，每段取第一个候选词连成句 */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        JsonObject root = parse(json, JsonObject.class);
        if (root != null && root.has("ws")) {
            // Each ws entry contributes only the w text of its first cw candidate. A null reply,
            // or one that is not an object, yields an empty string.
            for (JsonElement ws : root.getAsJsonArray("ws")) {
                text.append(string(ws.getAsJsonObject().getAsJsonArray("cw").get(0).getAsJsonObject().get("w")));
            }
        }
        return text.toString();
    }

    private static <T> List<T> getDocs(String json, Type type) {
        JsonObject root = parse(json, JsonObject.class);
        try {
            // The try also catches a docs value whose shape does not match the element type,
            // returning null instead of a partial list.
            return root == null ? null : GSON.<List<T>>fromJson(root.get("docs"), type);
        } catch (Exception e) {
            LogTools.e(TAG, "列表解析出错", json);
            return null;
        }
    }

    private static String getResult(String json) {
        JsonObject root = parse(json, JsonObject.class);
        return root == null ? null : string(root.get("result"));
    }

    /**
     * A null json also comes back as null from Gson, without an exception.
     */
    private static <T> T parse(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            LogTools.e(TAG, "解析出错", json);
            return null;
        }
    }

    private static String string(JsonElement e) {
        // Converts a primitive to its string form, so a numeric result 0 becomes "0"; an absent
        // element and JSON null both map to null.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
