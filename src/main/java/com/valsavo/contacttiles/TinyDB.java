/*
 * Wraps the app's default SharedPreferences in a single shared instance with typed get and put
 * methods. Lists are stored as one string, with their items joined by a fixed separator, and are
 * split again when read. Every write goes through apply(), which changes the in-memory values at
 * once and saves them to disk in the background.
 */
package com.valsavo.contacttiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class TinyDB {
    /**
     * Created by the first getInstance call, and the context passed in later calls is ignored.
     */
    private static TinyDB instance = null;
    private SharedPreferences preferences;

    private TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static TinyDB getInstance(Context appContext) {
        if (instance == null) {
            instance = new TinyDB(appContext);
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * A missing key reads as 0f.
     */
    public float getFloat(String key){
        return preferences.getFloat(key, 0f);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public ArrayList<String> getListString(String key, ArrayList<String> defaultList) {
        // A missing key gives defaultList. An empty value reads back as an empty list, because
        // TextUtils.split returns no items for an empty string.
        if (!preferences.contains(key)) return defaultList;
        String value = preferences.getString(key, "");
        return new ArrayList<String>(Arrays.asList(TextUtils.split(value, "‚‗‚")));
    }

    public ArrayList<Integer> getListInt(String key, ArrayList<Integer> defaultList) {
        if (!preferences.contains(key)) return defaultList;
        // Each item is parsed with Integer.valueOf, so an item that is not a number throws
        // NumberFormatException; the list [3, 7] is stored as "3", the separator and "7".
        ArrayList<String> strings = new ArrayList<String>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), "‚‗‚")));
        ArrayList<Integer> integers = new ArrayList<>();
        for (int i=0; i<strings.size(); i++) {
            integers.add(Integer.valueOf(strings.get(i)));
        }
        return integers;
    }

    /**
     * Works like getListInt but fills an int array, and empty stored text gives an array of length
     * 0.
     */
    public int[] getArrayInt(String key, int [] defaultList) {
        if (!preferences.contains(key)) return defaultList;
        ArrayList<String> strings = new ArrayList<String>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), "‚‗‚")));
        int [] integers = new int [strings.size()];
        int d = 0;
        if(strings.size() > 0) {
            for (String string : strings) {
                integers[d] = Integer.valueOf(string);
                d++;
            }
        }
        return integers;
    }


    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putListInt(String key, ArrayList<Integer> intList) {
        // An empty list is saved as an empty string, which getListInt reads back as an empty list.
        String [] strings = new String[intList.size()];
        int i=0;
        for (Integer number : intList) {
            strings[i] = Integer.toString(number);
            i++;
        }
        preferences.edit().putString(key, TextUtils.join("‚‗‚", strings)).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putListString(String key, ArrayList<String> stringList) {
        // A null list writes nothing and leaves any earlier value in place.
        if(stringList != null) {
            String[] myStringList = stringList.toArray(new String[stringList.size()]);
            // An item that contains the separator is split into several items when it is read
            // back.
            preferences.edit().putString(key, TextUtils.join("‚‗‚", myStringList)).apply();
        }
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        // After removal, the list getters return their default argument again.
        preferences.edit().remove(key).apply();
    }
}
