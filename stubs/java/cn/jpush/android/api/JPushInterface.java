// Stand-in for JPush's JPushInterface (no registry here serves the Android push SDK, and its
// service is a server that cannot be had): setTags only records the tags, in SharedPreferences
// "jpush" under "tags" (with the sequence under "sequence"); nothing is pushed.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private JPushInterface() {
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
                .putInt("sequence", sequence)
                .putStringSet("tags", tags == null ? new HashSet<>() : new HashSet<>(tags))
                .apply();
    }
}
