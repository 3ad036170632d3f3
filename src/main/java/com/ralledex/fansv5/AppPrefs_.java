/*
 * Backs AppPrefs with the "AppPrefs" SharedPreferences file, opened in mode 0 (MODE_PRIVATE).
 * lastVersion() reads the key with a default, and edit() returns an editor whose lastVersion()
 * writes to the same key.
 */
package com.ralledex.fansv5;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPrefs_ extends SharedPreferencesHelper {
  
  public AppPrefs_(Context context) {
    super(context.getSharedPreferences("AppPrefs", 0));
  }
  
  public AppPrefsEditor_ edit() {
    return new AppPrefsEditor_(getSharedPreferences());
  }
  
  public StringPrefField lastVersion() {
    // An unset key reads as the empty string given here.
    return stringField("lastVersion", "");
  }
  
  public static final class AppPrefsEditor_
      extends EditorHelper<AppPrefsEditor_> {
    
    AppPrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public StringPrefEditorField<AppPrefsEditor_> lastVersion() {
      // The key must match the reader's "lastVersion" string, or writes land in an entry the
      // reader never looks at.
      return stringField("lastVersion");
    }
  }
  
}
