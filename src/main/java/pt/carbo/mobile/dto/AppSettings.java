/*
 * Saves one user under four keys in a private shared-preferences file and rebuilds the user from
 * there. getAppUser returns null until updateUser has stored a name, and setUserLogged rewrites
 * only the login flag.
 */
package pt.carbo.mobile.dto;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
    public static final String PREFS_USER = "prefs_user";

    private static final String PREFS_USER_NAME = "name";
    private static final String PREFS_USER_PASSWD = "pswd";
    private static final String PREFS_USER_TYPE = "type";
    private static final String PREFS_USER_ISLOGGED = "islogged";

    public static void updateUser(Context c, AppUser user){
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = c.getSharedPreferences(PREFS_USER, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(PREFS_USER_NAME, user.getName());
        editor.putString(PREFS_USER_PASSWD, user.getEmcryptPass());
        editor.putInt(PREFS_USER_TYPE, user.getDiabitesType());
        editor.putBoolean(PREFS_USER_ISLOGGED, user.isLooged());

        // commit writes synchronously, so a getAppUser call right after sees the new values.
        editor.commit();
    }

    public static void setUserLogged(Context c, boolean isvalid){
        SharedPreferences settings = c.getSharedPreferences(PREFS_USER, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(PREFS_USER_ISLOGGED, isvalid);

        editor.commit();
    }

    public static AppUser getAppUser(Context c){
        SharedPreferences settings = c.getSharedPreferences(PREFS_USER, 0);

        String name = settings.getString(PREFS_USER_NAME, null);

        // The stored name alone decides whether a user exists; a missing type falls back to 0,
        // which equals AppUser.DIABETS_TYPE_I.
        return name != null ? new AppUser(name,
                settings.getString(PREFS_USER_PASSWD, null),
                settings.getInt(PREFS_USER_TYPE, 0),
                settings.getBoolean(PREFS_USER_ISLOGGED, false)) : null;
    }
}
