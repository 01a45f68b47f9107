package pt.carbo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.carbo.mobile.dto.AppSettings;
import pt.carbo.mobile.dto.AppUser;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void signUpStoresTheUserAndOpensTheHomeOfItsType() {
        Activity signUp = Screens.start();
        Spinner types = signUp.findViewById(R.id.sp_type);
        assertEquals(3, types.getAdapter().getCount());
        assertEquals("Não diabético", types.getAdapter().getItem(AppUser.DIABETS_NOT));
        assertFalse(signUp.findViewById(R.id.btn_continue).isEnabled());

        ((CheckBox) signUp.findViewById(R.id.cb_aceptterms)).setChecked(true);
        assertTrue(signUp.findViewById(R.id.btn_continue).isEnabled());
        Screens.type(signUp, R.id.et_name, "Rui");
        Screens.type(signUp, R.id.et_password, "abc");
        Screens.type(signUp, R.id.et_password2, "abc");
        types.setSelection(AppUser.DIABETS_TYPE_II);
        Screens.click(signUp, R.id.btn_continue);

        AppUser user = AppSettings.getAppUser(app);
        assertEquals("Rui", user.getName());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", user.getEmcryptPass());
        assertEquals(AppUser.DIABETS_TYPE_II, user.getDiabitesType());
        assertTrue(user.isLooged());
        Activity home = Screens.follow(signUp);
        assertTrue(home instanceof MainPageDiabeticActivity);
        assertEquals("Rui", Screens.text(home, R.id.tv_name));
        assertEquals("Diabetes tipo II", Screens.text(home, R.id.tv_type));
    }

    @Test
    public void signUpRefusesEmptyFieldsAndDifferentPasswords() {
        Activity signUp = Screens.start();
        ((CheckBox) signUp.findViewById(R.id.cb_aceptterms)).setChecked(true);
        Screens.type(signUp, R.id.et_password, "abc");
        Screens.type(signUp, R.id.et_password2, "abc");
        Screens.click(signUp, R.id.btn_continue);
        assertEquals(app.getString(R.string.newuser_invalid_values), Screens.snackbar(signUp));

        Screens.type(signUp, R.id.et_name, "Rui");
        Screens.type(signUp, R.id.et_password2, "abd");
        Screens.click(signUp, R.id.btn_continue);
        assertEquals(app.getString(R.string.newuser_passwordnotmatch), Screens.snackbar(signUp));
        assertNull(AppSettings.getAppUser(app));
    }

    @Test
    public void termsOpenFromSignUpAndFromAbout() {
        Activity signUp = Screens.start();
        Screens.click(signUp, R.id.tv_terms);
        Activity terms = Screens.follow(signUp);
        assertTrue(Screens.text(terms, R.id.tv_terms).contains("não dá aconselhamento médico"));
        Screens.menu(terms, android.R.id.home);
        assertTrue(terms.isFinishing());

        Activity about = Screens.open(new Intent(app, AboutActivity.class));
        Screens.click(about, R.id.bt_terms);
        assertTrue(Screens.follow(about) instanceof TermsActivity);
    }

    @Test
    public void logOffFromEitherHomeOpensLoginAtTheNextStartToo() {
        for (int type : new int[]{AppUser.DIABETS_TYPE_I, AppUser.DIABETS_NOT}) {
            Screens.storeUser(type, true);
            Activity home = Screens.start();
            Screens.click(home, R.id.btn_loggoff);
            assertFalse(AppSettings.getAppUser(app).isLooged());
            assertTrue(Screens.follow(home) instanceof LoginActivity);
            assertTrue(Screens.start() instanceof LoginActivity);
        }
    }

    @Test
    public void loginWithTheRightPasswordOpensTheHome() {
        Screens.storeUser(AppUser.DIABETS_NOT, false);
        Activity login = Screens.start();
        assertEquals("Ana", Screens.text(login, R.id.tv_name));

        Screens.type(login, R.id.et_password, "segredo");
        Screens.click(login, R.id.btn_login);

        assertTrue(AppSettings.getAppUser(app).isLooged());
        assertTrue(login.isFinishing());
        assertTrue(Screens.follow(login) instanceof MainPageNonDiabeticActivity);
    }

    @Test
    public void loginRefusesAnEmptyOrWrongPassword() {
        Screens.storeUser(AppUser.DIABETS_TYPE_I, false);
        Activity login = Screens.start();
        Screens.click(login, R.id.btn_login);
        assertEquals(app.getString(R.string.newuser_invalid_values), Screens.snackbar(login));

        Screens.type(login, R.id.et_password, "errada");
        Screens.click(login, R.id.btn_login);
        assertEquals(app.getString(R.string.login_wrongpassword), Screens.snackbar(login));
        assertFalse(AppSettings.getAppUser(app).isLooged());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aboutOpensTheCreditsOfTheLibraries() {
        Screens.storeUser(AppUser.DIABETS_TYPE_I, true);
        Activity home = Screens.start();
        Screens.click(home, R.id.btn_bout);
        Activity about = Screens.follow(home);
        Screens.click(about, R.id.bt_oslic);
        Activity credits = Screens.follow(about);

        ViewGroup scroll = (ViewGroup) ((ViewGroup) credits.findViewById(android.R.id.content)).getChildAt(0);
        String text = ((TextView) scroll.getChildAt(0)).getText().toString();
        for (String library : new String[]{"Android Support Library", "betterpickers", "DirectoryChooser", "opencsv", "MPAndroidChart", "Apache License 2.0"})
            assertTrue(library, text.contains(library));
        Screens.menu(credits, android.R.id.home);
        assertTrue(credits.isFinishing());
    }
}
