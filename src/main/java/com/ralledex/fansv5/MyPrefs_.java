/*
 * Gives typed access to the "MyPrefs" SharedPreferences file, opened in mode 0 (MODE_PRIVATE).
 * Each reader method returns a field bound to one key and its default: ints read 0, except
 * loginType, which reads -1, and strings read "". Writes go through edit(), whose editor offers
 * one field per key and chains back to the same editor, so several keys can be set before the
 * editor is applied. Reader and editor use identical key strings, and the two sides must stay in
 * step.
 */
package com.ralledex.fansv5;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class MyPrefs_ extends SharedPreferencesHelper {
  
  public MyPrefs_(Context context) {
    // Every instance opens the same file by name, so values written through one instance are seen
    // by the others.
    super(context.getSharedPreferences("MyPrefs", 0));
  }
  
  /**
   * Creates a fresh editor on each call over the shared preferences. Nothing is stored until that
   * editor is applied.
   */
  public MyPrefsEditor_ edit() {
    return new MyPrefsEditor_(getSharedPreferences());
  }
  
  public IntPrefField userId() {
    return intField("userId", 0);
  }
  
  public StringPrefField userName() {
    return stringField("userName", "");
  }
  
  public IntPrefField userVip() {
    return intField("userVip", 0);
  }
  
  public StringPrefField account() {
    return stringField("account", "");
  }
  
  public StringPrefField password() {
    return stringField("password", "");
  }
  
  public StringPrefField thirdPartyToken() {
    return stringField("thirdPartyToken", "");
  }
  
  /**
   * The key is spelled exactly like the method name. Renaming only one side would leave stored
   * values under the old key.
   */
  public StringPrefField thridPartyUserId() {
    return stringField("thridPartyUserId", "");
  }
  
  public StringPrefField wechatRefreshToken() {
    return stringField("wechatRefreshToken", "");
  }
  
  /**
   * -1 means no login type is stored. MyApplication shows the welcome-back screen only when this
   * value is not -1.
   */
  public IntPrefField loginType() {
    return intField("loginType", -1);
  }
  
  public IntPrefField unreadMsgCount() {
    return intField("unreadMsgCount", 0);
  }
  
  public IntPrefField unreadSystemMsgCount() {
    return intField("unreadSystemMsgCount", 0);
  }
  
  /**
   * Reads "" when unset, which MyApplication's afterInject treats as having no cookie.
   */
  public StringPrefField cookie() {
    return stringField("cookie", "");
  }
  
  /**
   * Editor methods carry no defaults, because a default applies only on read.
   */
  public static final class MyPrefsEditor_
      extends EditorHelper<MyPrefsEditor_> {
    
    MyPrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public IntPrefEditorField<MyPrefsEditor_> userId() {
      return intField("userId");
    }
    
    public StringPrefEditorField<MyPrefsEditor_> userName() {
      return stringField("userName");
    }
    
    public IntPrefEditorField<MyPrefsEditor_> userVip() {
      return intField("userVip");
    }
    
    public StringPrefEditorField<MyPrefsEditor_> account() {
      return stringField("account");
    }
    
    public StringPrefEditorField<MyPrefsEditor_> password() {
      return stringField("password");
    }
    
    public StringPrefEditorField<MyPrefsEditor_> thirdPartyToken() {
      return stringField("thirdPartyToken");
    }
    
    public StringPrefEditorField<MyPrefsEditor_> thridPartyUserId() {
      return stringField("thridPartyUserId");
    }
    
    public StringPrefEditorField<MyPrefsEditor_> wechatRefreshToken() {
      return stringField("wechatRefreshToken");
    }
    
    public IntPrefEditorField<MyPrefsEditor_> loginType() {
      return intField("loginType");
    }
    
    public IntPrefEditorField<MyPrefsEditor_> unreadMsgCount() {
      return intField("unreadMsgCount");
    }
    
    public IntPrefEditorField<MyPrefsEditor_> unreadSystemMsgCount() {
      return intField("unreadSystemMsgCount");
    }
    
    public StringPrefEditorField<MyPrefsEditor_> cookie() {
      return stringField("cookie");
    }
  }
  
}
