/*
 * Wraps one private SharedPreferences file, photo_frames, behind typed getters and setters keyed
 * by the constants here. Getters return null, 0, false or the caller's default for a key never
 * written. Setters save with apply, so a read right after the write sees the new value while the
 * disk write finishes in the background.
 */
package com.valralio.photoframeshq.text

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one preference store: the cached promotion and frame JSON, the frames' load time,
 * the sticker count and the privacy consent.
 */
object AppPreferences {
    const val promotionKey = "promotion_json"
    const val framesJsonKey = "frames_json"
    const val framesLoadTimeKey = "frames_load_time"
    const val stickerCountKey = "sticker_count"
    const val privacyAcceptedKey = "privacy_accepted"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("photo_frames", Context.MODE_PRIVATE)

    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun putString(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    /**
     * The 0 default for a missing key is what makes loadFrames fetch when no load time was ever
     * kept.
     */
    fun getLong(context: Context, key: String): Long = prefs(context).getLong(key, 0L)

    fun putLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()

    fun getInt(context: Context, key: String, default: Int): Int = prefs(context).getInt(key, default)

    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()
}
