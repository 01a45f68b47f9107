package pt.carbo.mobile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Calendar;
import java.util.IdentityHashMap;
import java.util.Map;

import pt.carbo.mobile.dto.AppSettings;
import pt.carbo.mobile.dto.AppUser;
import pt.carbo.mobile.dto.Meal;
import pt.carbo.mobile.sqlite.CarboDB;
import pt.carbo.mobile.utils.MyUtils;

/** Drives the app's screens the way the app joins them: each screen is opened with the intent the previous one started. */
final class Screens {
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new IdentityHashMap<>();

    private Screens() {}

    /** Starts SplashActivity as the launcher does, lets its delayed start run, and opens the screen it lands on. */
    static Activity start() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        return follow(splash);
    }

    /** Opens the screen that the activity started last, with its intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen is left for another one and comes back to the front. */
    static void leaveAndReturn(Activity a) {
        CONTROLLERS.get(a).pause().stop().restart().start().resume();
        idle();
    }

    /** Hands the child screen's result to the screen that started it for a result. */
    static void returnResult(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Today at 00:00, the day value the diary stores meals under. */
    static long today() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    static long daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(today());
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day.getTimeInMillis();
    }

    /** Today's breakfast (pre 180, target 120, FSI 30, ratio 10) with 150 g of rice and a manual 17.7 g entry. */
    static long breakfastWithFoods() {
        CarboDB db = db();
        long id = db.insertNewMeal(Meal.TYPE_PALMOCO, today(), 180, 120, 30, 10);
        db.insertNewFoodinMeal(id, foodId("arroz"), 42.3f, 195f, Meal.QUANT_TYPE_G, 150);
        db.insertNewFoodinMeal(id, -1, 17.7f, 0, 0, -1);
        db.updateMeal(id, 60, 195, 2);
        return id;
    }

    static CarboDB db() {
        return new CarboDB(RuntimeEnvironment.getApplication());
    }

    /** The food's id, found by its name. */
    static long foodId(String name) {
        Cursor food = db().getFoodsToList(name);
        food.moveToFirst();
        return food.getLong(0);
    }

    /** The food's details as the search opens them to add the food to today's meal of the type. */
    static Activity foodDetails(String food, int mealType) {
        Intent details = new Intent(RuntimeEnvironment.getApplication(), FoodDetailsActivity.class);
        details.putExtra("extrafoodid", foodId(food));
        details.putExtra("extratype", mealType);
        details.putExtra("extradate", today());
        return open(details);
    }

    /** Picks the day in the date picker the screen shows under the tag, and confirms it. */
    static void pickDate(Activity a, String tag, Calendar day) {
        idle();
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void storeUser(int type, boolean logged) {
        AppSettings.updateUser(RuntimeEnvironment.getApplication(), new AppUser("Ana", MyUtils.MD5("segredo"), type, logged));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    /** The text of the snackbar the screen shows, or null; a second snackbar takes the first one's place. */
    static String snackbar(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View v = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** How many cursors opened in the given method, "Class.method", are still open. */
    static int openCursorsFrom(String method) {
        int open = 0;
        for (Throwable opened : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement e : opened.getStackTrace()) {
                if ((e.getClassName() + "." + e.getMethodName()).endsWith("." + method)) {
                    open++;
                    break;
                }
            }
        }
        return open;
    }
}
