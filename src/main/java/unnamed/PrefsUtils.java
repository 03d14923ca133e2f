/*
 * Reads and writes single key-value entries in one private SharedPreferences file named by
 * prefFileName. Every writer opens the file, changes one key through an editor and calls commit,
 * which writes to disk synchronously before returning. Every reader returns a fixed default when
 * the key is absent. All methods take a Context except one getString overload, which uses the
 * application instance so it can be called without one.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbero.superpower.SuperPowerApplication;

public class PrefsUtils {
  /**
   * Shared by every method, so all keys live in the same file; changing it makes previously saved
   * values unreachable.
   */
  private static String prefFileName = "com.torbero.superpower";

  public static void saveString(Context context, String tag, String text) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(prefFileName,
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(tag, text);
    editor.commit();
  }

  public static String getString(Context context, String tag) {
    SharedPreferences preferences = context.getSharedPreferences(prefFileName,
        Context.MODE_PRIVATE);
    return preferences.getString(tag, null);
  }

  /**
   * Same lookup as the Context overload, but it goes through SuperPowerApplication.getInstance(),
   * so that instance must already exist when this is called.
   */
  public static String getString(String tag) {
    SharedPreferences preferences = SuperPowerApplication.getInstance().getSharedPreferences(prefFileName,
            Context.MODE_PRIVATE);
    return preferences.getString(tag, null);
  }

  public static void saveBoolean(Context context, String tag, boolean value) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(prefFileName,
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(tag, value);
    editor.commit();
  }

  public static boolean getBoolean(Context context, String tag) {
    SharedPreferences preferences = context.getSharedPreferences(prefFileName,
        Context.MODE_PRIVATE);
    // An absent key reads as false, so a stored false and a missing entry look the same; the
    // three-argument overload with a default of true tells them apart, returning true only when
    // the key is missing.
    return preferences.getBoolean(tag, false);
  }

  public static boolean getBoolean(Context context, String tag, boolean defaultValue) {
    SharedPreferences preferences = context.getSharedPreferences(prefFileName,
        Context.MODE_PRIVATE);
    return preferences.getBoolean(tag, defaultValue);
  }

  public static void remove(Context context, String tag) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(prefFileName,
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.remove(tag);
    editor.commit();
  }

    public static void saveInt(Context context, String tag, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(tag, value);
        editor.commit();
    }

    public static int getInt(Context context, String tag) {
        SharedPreferences preferences = context.getSharedPreferences(prefFileName,
                Context.MODE_PRIVATE);
        // A missing key reads as 0, the same as a stored 0.
        return preferences.getInt(tag, 0);
    }

}
