// Stand-in for JPush (cn.jpush.android.api): answer to setTags/setAlias (code 0 = success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
