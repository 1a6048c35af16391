/*
 * Stores app data in the private SharedPreferences file DY_DATA through one lazily created
 * instance. The three image setters save raw strings under the keys top, buttom and start. The
 * matching getters read them back as a JSON array whose elements are objects with a Url field, and
 * return those Urls in order. setVerson keeps only the Version field of a JSON object, and
 * getVerson reads it back.
 */
package com.example.carloan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于SharePreference的数据管理
 */
public class SharePreUitl {
    /**
     * Static and assigned in the constructor, so it belongs to the one instance that getInstance
     * creates.
     */
    private static SharedPreferences sp;

    private static SharePreUitl instance;

    private String SP_NAME = "DY_DATA";

    private SharePreUitl(Context mContext) {
        sp = mContext.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used to open the file; contexts passed on later calls are
     * ignored.
     */
    public static SharePreUitl getInstance(Context mContext) {

        if (instance == null) {

            instance = new SharePreUitl(mContext);

        }

        return instance;
    }

    public void setTopImage(String value) {

        SharedPreferences.Editor edit = sp.edit();

        edit.putString("top", value);


        // commit writes synchronously and reports success as a boolean, which is ignored here; the
        // same holds in the other setters.
        edit.commit();
    }

    public void setButtomImage(String value) {

        SharedPreferences.Editor edit = sp.edit();

        edit.putString("buttom", value);

        edit.commit();
    }

    /**
     * Example: {"Version":"2"} stores 2; malformed JSON or a missing Version prints a stack trace
     * and leaves the stored value unchanged.
     */
    public void setVerson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String version = object.getString("Version");

            SharedPreferences.Editor edit = sp.edit();
            edit.putString("version", version);
            edit.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getVerson() {
        // Empty string when no version has been saved yet.
        return sp.getString("version", "");
    }

    public void setStartImage(String value) {
        SharedPreferences.Editor edit = sp.edit();

        edit.putString("start", value);

        edit.commit();
    }


    /**
     * Example: [{"Url":"a"},{"Url":"b"}] yields [a, b]. A missing key gives an empty list; if an
     * element lacks Url, the loop stops there and the Urls read before it are returned.
     */
    public List<String> getStartURL() {
        String startURL = sp.getString("start", "");
        List<String> URLList = new ArrayList<>();
        if (!TextUtils.isEmpty(startURL)) {
            try {
                JSONArray jsonArray = new JSONArray(startURL);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String source = jsonArray.getString(i);
                    JSONObject object = new JSONObject(source);
                    String URL = object.getString("Url");
                    URLList.add(URL);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return URLList;
    }

    /**
     * Same parsing as getStartURL, reading the buttom key.
     */
    public List<String> getButtomURL() {
        String bottomURL = sp.getString("buttom", "");
        List<String> URLList = new ArrayList<>();
        if (!TextUtils.isEmpty(bottomURL)) {
            try {
                JSONArray jsonArray = new JSONArray(bottomURL);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String source = jsonArray.getString(i);
                    JSONObject object = new JSONObject(source);
                    String URL = object.getString("Url");
                    URLList.add(URL);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return URLList;
    }

    /**
     * Same parsing as getStartURL, reading the top key.
     */
    public List<String> getTopURL() {
        String topURL = sp.getString("top", "");
        List<String> URLList = new ArrayList<>();
        if (!TextUtils.isEmpty(topURL)) {
            try {
                JSONArray jsonArray = new JSONArray(topURL);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String source = jsonArray.getString(i);
                    JSONObject object = new JSONObject(source);
                    String URL = object.getString("Url");
                    URLList.add(URL);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return URLList;
    }
}
