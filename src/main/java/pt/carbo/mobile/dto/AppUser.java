/*
 * Holds one user's name, stored password string, diabetes type and login flag. Only the name and
 * the flag have setters, so the type and the password are fixed when the object is built.
 */
package pt.carbo.mobile.dto;

public class AppUser {
    private String _name;
    private String _emcryptpass;
    private int _diabitesType;
    private boolean islooged;

    /**
     * Codes kept in _diabitesType and saved by AppSettings; the constructor accepts any int
     * without checking it against them.
     */
    public static final int DIABETS_TYPE_I = 0;
    public static final int DIABETS_TYPE_II = 1;
    public static final int DIABETS_NOT = 2;

    public AppUser(String name, String emcryptpass, int diabitesType, boolean islooged) {
        _name = name;
        _emcryptpass = emcryptpass;
        _diabitesType = diabitesType;
        this.islooged = islooged;
    }

    public String getName() {
        return _name;
    }

    public String getEmcryptPass() {
        return _emcryptpass;
    }

    public int getDiabitesType(){
        return _diabitesType;
    }

    public boolean isLooged() {
        return islooged;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public void setIslooged(boolean islooged) {
        this.islooged = islooged;
    }

    @Override
    public String toString() {
        return "AppUser{" +
                "_name='" + _name + '\'' +
                ", _emcryptpass='" + _emcryptpass + '\'' +
                ", _diabitesType=" + _diabitesType +
                ", islooged=" + islooged +
                '}';
    }
}
