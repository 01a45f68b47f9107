package pt.carbo.mobile.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class MyUtils {

    /**
     * Lowercase hex MD5 digest of the UTF-8 text, 32 characters; the stored password is this
     * digest.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The date as the date buttons and titles show it, in the device's locale.
     */
    public static String getFormtedDate(Context c, Date date) {
        return DateFormat.getLongDateFormat(c).format(date);
    }
}
