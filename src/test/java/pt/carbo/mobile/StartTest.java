/*
 * Robolectric checks of where the app lands on start: with nothing stored it opens NewUserActivity
 * and the foods table holds 17 rows with "Açúcar" first, and after Screens.storeUser it opens the
 * home screen for the stored diabetes type, or LoginActivity when the second argument is false.
 */
package pt.carbo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.carbo.mobile.dto.AppUser;
import pt.carbo.mobile.sqlite.CarboDB;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartSeedsFoodsAndOpensSignUp() {
        Activity landed = Screens.start();

        assertTrue(landed instanceof NewUserActivity);
        Cursor foods = new CarboDB(RuntimeEnvironment.getApplication()).getFoodsToList("");
        assertEquals("one row per CSV line", 17, foods.getCount());
        foods.moveToFirst();
        assertEquals("Açúcar", foods.getString(1));
    }

    @Test
    public void storedUserLandsOnTheHomeOfItsTypeOrOnLogin() {
        int[] types = {AppUser.DIABETS_TYPE_I, AppUser.DIABETS_TYPE_II, AppUser.DIABETS_NOT};
        Class<?>[] homes = {MainPageDiabeticActivity.class, MainPageDiabeticActivity.class, MainPageNonDiabeticActivity.class};
        // types and homes are parallel arrays, so index i pairs a type with its expected screen;
        // both diabetic types share MainPageDiabeticActivity.
        for (int i = 0; i < types.length; i++) {
            Screens.storeUser(types[i], true);
            assertEquals(homes[i], Screens.start().getClass());
        }
        Screens.storeUser(AppUser.DIABETS_TYPE_I, false);
        assertEquals(LoginActivity.class, Screens.start().getClass());
    }
}
