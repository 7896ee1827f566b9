/*
 * Resolves the distribution channel name once and keeps it in the static field NAME for the rest
 * of the process. A value already saved in shared preferences wins. Otherwise init reads a JSON
 * map file from the APK cache directory and looks for an entry matching this app's package. If
 * there is no match, it falls back to the manifest meta-data entry. Both sources go through store,
 * which persists the value, so later init calls only read the preference. If no source yields a
 * value, NAME stays at the default channel and nothing is saved.
 */
package com.zenlavik.sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavik.sdk.util.CommonUtil;
import com.zenlavik.sdk.util.MyFileUtil;
import com.zenlavik.sdk.util.SDKDebug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel {
    /**
     * Starts as the default channel; only init's preference branch and store change it.
     */
    public static String NAME = Constant.DEFAULT_CHANNEL;

    public static void init(Context context) {
        String channel = (String) SPUtil.get(context, Constant.SP_CHANNEL, null);
        if (TextUtils.isEmpty(channel)) {
            //优先读取本地映射文件
            File cacheDir = new File(MyFileUtil.getApkCacheDirectory(context));
            String packageName = context.getApplicationInfo().packageName;
            File file;
            boolean found = false;
            if (cacheDir.exists() && cacheDir.isDirectory()
                    && (file = new File(cacheDir, "channels.map")).exists() && file.isFile()) {
                BufferedReader reader = null;
                FileReader fileReader = null;
                try {
                    fileReader = new FileReader(file);
                    reader = new BufferedReader(fileReader);
                    String line;
                    String log = "";
                    // Joins every line with no separator between them, so the JSON text must not
                    // depend on line breaks.
                    while ((line = reader.readLine()) != null) {
                        log += line;
                    }
                    SDKDebug.dlog("channel map: " + log);
                    // An empty package name skips parsing entirely, leaving found false so the
                    // meta-data fallback runs.
                    if (!TextUtils.isEmpty(packageName)) {
                        JSONObject json = new JSONObject(log);
                        JSONArray map = json.getJSONArray("map");
                        for (int i = 0; i < map.length(); i++) {
                            JSONObject o = (JSONObject) map.get(i);
                            String pn = o.getString("packageName");
                            // Entries are checked in array order; the first one for this package
                            // with a non-empty channel wins, while a match with an empty channel
                            // lets the scan go on.
                            if (packageName.equals(pn)) {
                                String c = o.getString("channel");
                                if (!TextUtils.isEmpty(c)) {
                                    found = true;
                                    store(context, c);
                                    break;
                                }
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Closing the BufferedReader also closes the FileReader it wraps; the second
                    // close has no further effect.
                    try {
                        if (reader != null) reader.close();
                        if (fileReader != null) fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!found) {
                String c = CommonUtil.getStringFromMetaData(context, Constant.META_CHANNEL);
                if (!TextUtils.isEmpty(c)) {
                    store(context, c);
                }
            }
        } else {
            NAME = channel;
        }
    }


    /**
     * Saving under the same preference key that init checks first makes this value take precedence
     * on every later init.
     */
    public static void store(Context context, String channel) {
        SPUtil.put(context, Constant.SP_CHANNEL, channel);
        NAME = channel;
    }
}
