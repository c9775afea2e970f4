/*
 * Wraps the private SharedPreferences file of the given name and forwards every read, edit and
 * listener call to it unchanged. Each put method opens an editor, sets one key and calls apply.
 * apply updates the in-memory values at once and writes the file in the background.
 * Context.getSharedPreferences hands out one instance per name within a process, so separate
 * wrappers of the same name see each other's writes.
 */
package com.allevan.android.goevent.goframework.security;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/**
 * The app's preference store: the named SharedPreferences file, with direct writes that apply at once.
 */
public class SecureSharedPreferences implements SharedPreferences {

    /**
     * The wrapped store holds all the state; this class keeps none of its own.
     */
    private final SharedPreferences preferences;

    public SecureSharedPreferences(String name, Context context) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Each call does its own apply. To group several keys into a single write, set them through
     * edit() and call apply once.
     */
    public void putBoolean(String key, boolean value) {
        edit().putBoolean(key, value).apply();
    }

    public void putString(String key, @Nullable String value) {
        edit().putString(key, value).apply();
    }

    public void putStringSet(String key, @Nullable Set<String> values) {
        edit().putStringSet(key, values).apply();
    }

    public void putInt(String key, int value) {
        edit().putInt(key, value).apply();
    }

    @Override
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return preferences.getString(key, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return preferences.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public Editor edit() {
        return preferences.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // SharedPreferences keeps listeners by weak reference, so the caller must hold a reference
        // to the listener for it to keep firing.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
