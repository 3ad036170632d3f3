/*
 * Declares one string preference, lastVersion, which AppPrefs_ keeps in the "AppPrefs" file.
 */
package com.ralledex.fansv5;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value=SharedPref.Scope.UNIQUE)
public interface AppPrefs {
    String lastVersion();
}
