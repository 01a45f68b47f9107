package pt.carbo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import pt.carbo.mobile.dto.AppUser;
import pt.carbo.mobile.dto.Meal;
import pt.carbo.mobile.formaters.DayDiffFormater;
import pt.carbo.mobile.sqlite.CarboDB;
import pt.carbo.mobile.utils.MyUtils;

@RunWith(RobolectricTestRunner.class)
public class MealsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This CarboDB, built on the application context, is where tests insert rows before starting
     * screens and read rows back after saving.
     */
    private final CarboDB db = Screens.db();

    /**
     * Opens the new-meal form directly for today with Meal.TYPE_ALMOCO, so saving it creates a new
     * row of that type.
     */
    private Activity newMealForm() {
        Intent form = new Intent(app, EditMealGlicemicActivity.class);
        form.putExtra(EditMealGlicemicActivity.EXTRA_MEALDAY, Screens.today());
        form.putExtra(EditMealGlicemicActivity.EXTRA_MEALTYPE, Meal.TYPE_ALMOCO);
        return Screens.open(form);
    }

    /**
     * Reaches the diary through the home menu, so the launcher flow from SplashActivity runs
     * first.
     */
    private Activity diary() {
        Activity home = Screens.start();
        Screens.menu(home, R.id.menudiary);
        return Screens.follow(home);
    }

    /**
     * Opens today's breakfast details through the view button on its diary card. The breakfast row
     * must exist, because a card without a meal hides that button.
     */
    private Activity mealDetails() {
        Activity diary = diary();
        diary.findViewById(R.id.fl_palmoco).findViewById(R.id.bt_viewmeal).performClick();
        return Screens.follow(diary);
    }

    /**
     * Sends one gesture along y = 10. The first x is ACTION_DOWN, the last is ACTION_UP, any
     * between are ACTION_MOVE, and each event comes 10 ms after the previous one. Two equal xs
     * make a tap, 10 to 450 is a rightward swipe and 450 to 10 is a leftward one. A single x would
     * send only ACTION_DOWN.
     */
    private static void touch(View v, float... xs) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, action, xs[i], 10, 0));
        }
        Screens.idle();
    }

    @Test
    public void newMealOfATypeIIUserNeedsOnlyThePrePrandialValue() {
        Screens.storeUser(AppUser.DIABETS_TYPE_II, true);
        Activity form = newMealForm();
        assertEquals(View.GONE, form.findViewById(R.id.ll_glicinfotypeI).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.et_glicepos).getVisibility());

        Screens.type(form, R.id.et_glicepre, "95");
        Screens.menu(form, R.id.save);

        Cursor meal = db.getMealOfDayInfo(Screens.today(), Meal.TYPE_ALMOCO);
        assertTrue(meal.moveToFirst());
        // Column 7 of the meal row holds the pre-prandial value. The form returns RESULT_OK with
        // the new row's id under resultmealid.
        assertEquals(95, meal.getFloat(7), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(meal.getLong(0), shadowOf(form).getResultIntent().getLongExtra("resultmealid", -1));
    }

    @Test
    public void newMealOfATypeIUserFocusesEachMissingField() {
        Screens.storeUser(AppUser.DIABETS_TYPE_I, true);
        Activity form = newMealForm();
        // Each save with an empty field should focus that field, in this order. So each round of
        // the loop saves, checks that the expected field is focused, and then fills it.
        int[] fields = {R.id.et_glicepre, R.id.et_glicemiaalvo, R.id.et_fsi, R.id.et_racioihc};
        for (int field : fields) {
            Screens.menu(form, R.id.save);
            assertTrue(form.findViewById(field).isFocused());
            assertEquals(app.getString(R.string.newuser_invalid_values), Screens.snackbar(form));
            Screens.type(form, field, "100");
        }
        // A lone point in an otherwise complete form still fails, and no row is written until
        // every field can be read as a number.
        Screens.type(form, R.id.et_fsi, ".");
        Screens.menu(form, R.id.save);
        assertEquals(app.getString(R.string.newuser_invalid_values), Screens.snackbar(form));
        Screens.type(form, R.id.et_fsi, "100");
        assertFalse(db.getMealOfDayInfo(Screens.today(), Meal.TYPE_ALMOCO).moveToFirst());
        Screens.menu(form, R.id.save);
        assertTrue(db.getMealOfDayInfo(Screens.today(), Meal.TYPE_ALMOCO).moveToFirst());
    }

    @Test
    public void lowPrePrandialValueIsStoredOnlyOnceConfirmed() {
        Screens.storeUser(AppUser.DIABETS_TYPE_II, true);
        Activity form = newMealForm();
        // A value of 65 opens the alert screen instead of saving.
        Screens.type(form, R.id.et_glicepre, "65");
        Screens.menu(form, R.id.save);
        Activity alert = Screens.follow(form);
        assertTrue(alert instanceof AlertGlicActivity);
        // Returning from the alert without confirming keeps the form open and stores nothing. Only
        // after a confirmed alert does the second save write the row and finish the form.
        Screens.returnResult(alert, form);
        assertFalse(form.isFinishing());
        assertFalse(db.getMealOfDayInfo(Screens.today(), Meal.TYPE_ALMOCO).moveToFirst());

        Screens.menu(form, R.id.save);
        alert = Screens.follow(form);
        Screens.menu(alert, R.id.confirm);
        Screens.returnResult(alert, form);

        Cursor meal = db.getMealOfDayInfo(Screens.today(), Meal.TYPE_ALMOCO);
        assertTrue(meal.moveToFirst());
        assertEquals(65, meal.getFloat(7), 0);
        assertTrue(form.isFinishing());
        assertEquals(meal.getLong(0), shadowOf(form).getResultIntent().getLongExtra("resultmealid", -1));
    }

    @Test
    public void diaryShowsTheDaysMealCardsAndMovesByDay() {
        Screens.storeUser(AppUser.DIABETS_TYPE_I, true);
        Screens.breakfastWithFoods();
        Activity diary = diary();
        assertEquals(MyUtils.getFormtedDate(app, new java.util.Date(Screens.today())), Screens.text(diary, R.id.bt_date));
        // The diary opens on today, which has no later day, so the next button is invisible.
        assertEquals(View.INVISIBLE, diary.findViewById(R.id.ib_next).getVisibility());

        View breakfast = diary.findViewById(R.id.fl_palmoco);
        assertEquals("60.0 g", ((android.widget.TextView) breakfast.findViewById(R.id.tv_mealhccount)).getText().toString());
        assertEquals("195.0 kcal", ((android.widget.TextView) breakfast.findViewById(R.id.tv_mealcalcount)).getText().toString());
        assertEquals("2", ((android.widget.TextView) breakfast.findViewById(R.id.tv_foodscount)).getText().toString());
        // (180 - 120) / 30 + 60 / 10
        assertEquals("8.0", ((android.widget.TextView) breakfast.findViewById(R.id.tv_insulcount)).getText().toString());
        assertEquals(2, ((ViewGroup) breakfast.findViewById(R.id.ll_mealfoods)).getChildCount());
        View lunch = diary.findViewById(R.id.fl_almoco);
        assertEquals("0.0 g", ((android.widget.TextView) lunch.findViewById(R.id.tv_mealhccount)).getText().toString());
        // A meal type with no row shows 0.0 g and hides its view button.
        assertEquals(View.GONE, lunch.findViewById(R.id.bt_viewmeal).getVisibility());
        PieChart pie = diary.findViewById(R.id.pc_chart);
        assertEquals("HC do dia\n60.0 g", pie.getCenterText().toString());
        // Building the cards must leave no cursor open from FragmentMealInfo.onCreateView. The
        // pie's entry at the breakfast type index holds that meal's 60 g.
        assertEquals(0, Screens.openCursorsFrom("FragmentMealInfo.onCreateView"));
        assertEquals(60, pie.getData().getDataSet().getEntries().get(Meal.TYPE_PALMOCO).getValue(), 0);

        // Moving back one day shows yesterday. There the next button becomes visible, and the
        // breakfast card, which has no row that day, hides its view button.
        Screens.click(diary, R.id.ib_prev);
        assertEquals(MyUtils.getFormtedDate(app, new java.util.Date(Screens.daysAgo(1))), Screens.text(diary, R.id.bt_date));
        assertEquals(View.VISIBLE, diary.findViewById(R.id.ib_next).getVisibility());
        assertEquals(View.GONE, diary.findViewById(R.id.fl_palmoco).findViewById(R.id.bt_viewmeal).getVisibility());

        // The date button opens a picker tagged with the MealsOfDayActivity class name, and
        // picking the day ten days ago moves the diary there.
        Screens.click(diary, R.id.bt_date);
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(Screens.daysAgo(10));
        Screens.pickDate(diary, MealsOfDayActivity.class.getName(), picked);
        assertEquals(MyUtils.getFormtedDate(app, picked.getTime()), Screens.text(diary, R.id.bt_date));
    }

    @Test
    public void mealDetailsShowsTheMealAndTakesAPostPrandialValue() {
        Screens.storeUser(AppUser.DIABETS_TYPE_I, true);
        long id = Screens.breakfastWithFoods();
        Activity details = mealDetails();
        // The title names the meal type, and the insulin value matches the diary card's 8.0 for
        // the same stored row.
        assertEquals(app.getString(R.string.mealtype_palmoco), ((MealDetailsActivity) details).getSupportActionBar().getTitle());
        assertEquals("60.0 g", Screens.text(details, R.id.tv_mealhccount));
        assertEquals("8.0", Screens.text(details, R.id.tv_insul));
        assertEquals("120.0", Screens.text(details, R.id.tv_glialvo));
        ViewGroup foods = details.findViewById(R.id.ll_mealfoods);
        assertEquals(2, foods.getChildCount());

        // The post-prandial dialog is a DialogFragment found under the MealDetailsActivity class
        // name. Saving it empty, or with a lone point, leaves it showing.
        Screens.click(details, R.id.bt_addPos);
        DialogFragment dialog = (DialogFragment) ((MealDetailsActivity) details).getSupportFragmentManager()
                .findFragmentByTag(MealDetailsActivity.class.getName());
        dialog.getView().findViewById(R.id.bt_save).performClick();
        assertTrue("empty input keeps it open", dialog.getDialog().isShowing());
        ((android.widget.TextView) dialog.getView().findViewById(R.id.et_glicepos)).setText(".");
        dialog.getView().findViewById(R.id.bt_save).performClick();
        assertTrue("a lone point keeps it open", dialog.getDialog().isShowing());
        ((android.widget.TextView) dialog.getView().findViewById(R.id.et_glicepos)).setText("150");
        dialog.getView().findViewById(R.id.bt_save).performClick();
        Screens.idle();

        // Once saved, the value shows on the screen, the add button hides, and the row keeps the
        // value at column 10.
        assertEquals("150.0", Screens.text(details, R.id.tv_glipos));
        assertEquals(View.GONE, details.findViewById(R.id.bt_addPos).getVisibility());
        Cursor meal = db.getMealInfoById(id);
        meal.moveToFirst();
        assertEquals(150, meal.getFloat(10), 0);
    }

    @Test
    public void swipedFoodIsDeletedOnceConfirmedAndTappedFoodOpensItsEntry() {
        Screens.storeUser(AppUser.DIABETS_TYPE_I, true);
        long id = Screens.breakfastWithFoods();
        Activity details = mealDetails();
        ViewGroup foods = details.findViewById(R.id.ll_mealfoods);
        // Row 0 is the rice and row 1 is the manual entry, whose name is the manual-entry screen's
        // title.
        View rice = foods.getChildAt(0), manual = foods.getChildAt(1);
        assertEquals(app.getString(R.string.title_activity_addmanual), ((android.widget.TextView) manual.findViewById(R.id.tv_name)).getText().toString());

        // A tap opens the stored entry: 150 g with 42.3 g carbohydrate, which gives 42.3 / 1.5 =
        // 28.2 g per 100 g.
        touch(rice, 10, 10);
        Activity entry = Screens.follow(details);
        assertTrue(entry instanceof MealFoodRegistViewActivity);
        assertEquals("150.0 g", Screens.text(entry, R.id.tv_quant));
        assertEquals("42.3 g", Screens.text(entry, R.id.tv_hctotal));
        assertEquals("28.2 g", Screens.text(entry, R.id.tv_hc100g));

        // A swipe asks for confirmation, and the negative button keeps both the stored row and the
        // shown row.
        touch(rice, 10, 150, 300, 450);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertEquals(2, db.getFoodsOfMeal(id).getCount());
        assertEquals(2, foods.getChildCount());

        // A swipe the other way, confirmed with the positive button, deletes the rice. That leaves
        // one food with 60 - 42.3 = 17.7 g, both in the row and on the screen.
        touch(rice, 450, 300, 150, 10);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        Cursor meal = db.getMealInfoById(id);
        meal.moveToFirst();
        assertEquals(1, meal.getInt(3));
        assertEquals(17.7, meal.getFloat(4), 0.01);
        assertEquals(1, foods.getChildCount());
        assertEquals("17.7 g", Screens.text(details, R.id.tv_mealhccount));

        // A press held for a second with no ACTION_UP opens a popup menu. Its first item, once
        // confirmed, deletes the remaining manual entry and leaves the meal with no foods.
        long t = SystemClock.uptimeMillis();
        foods.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView();
        items.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(0, db.getFoodsOfMeal(id).getCount());
    }

    @Test
    public void editedMealValuesShowOnReturn() {
        Screens.storeUser(AppUser.DIABETS_TYPE_I, true);
        Screens.breakfastWithFoods();
        Activity details = mealDetails();
        Screens.click(details, R.id.btn_edit);
        Activity form = Screens.follow(details);
        assertEquals("180.0", Screens.text(form, R.id.et_glicepre));
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_glicepos).getVisibility());

        Screens.type(form, R.id.et_glicepre, "150");
        Screens.type(form, R.id.et_glicepos, "130");
        Screens.menu(form, R.id.save);
        assertTrue(form.isFinishing());
        // The form finishes on save. The details must read the row again when brought back to the
        // front, which leaveAndReturn drives from pause through to resume.
        Screens.leaveAndReturn(details);

        assertEquals("150.0", Screens.text(details, R.id.tv_glicpre));
        assertEquals("130.0", Screens.text(details, R.id.tv_glipos));
        // (150 - 120) / 30 + 60 / 10
        assertEquals("7.0", Screens.text(details, R.id.tv_insul));
    }

    @Test
    public void diabeticHomeShowsAveragesAndTheSevenDayChart() {
        Screens.storeUser(AppUser.DIABETS_TYPE_II, true);
        // These are four type II meals with only pre-prandial values: 100 and 140 today, 200 three
        // days ago and 300 forty days ago.
        db.insertNewMeal(Meal.TYPE_PALMOCO, Screens.today(), 100, 0, 0, 0);
        db.insertNewMeal(Meal.TYPE_ALMOCO, Screens.today(), 140, 0, 0, 0);
        db.insertNewMeal(Meal.TYPE_PALMOCO, Screens.daysAgo(3), 200, 0, 0, 0);
        db.insertNewMeal(Meal.TYPE_JANTAR, Screens.daysAgo(40), 300, 0, 0, 0);
        Activity home = Screens.start();

        // The first figures leave out the 40-day-old meal: (100 + 140 + 200) / 3 = 146.7, and (100
        // + 200) / 2 = 150.0 for breakfast. TYPE_JANTAR has only that old meal, so it shows the
        // null-value string. The totals include it: (100 + 140 + 200 + 300) / 4 = 185.0.
        assertEquals("146.7", Screens.text(home, R.id.tv_avg1mes));
        assertEquals("150.0", Screens.text(home, R.id.tv_avg1mespalmoco));
        assertEquals(app.getString(R.string.foodinfo_nullvalue), Screens.text(home, R.id.tv_avg1mesjantar));
        assertEquals("185.0", Screens.text(home, R.id.tv_avgtotal));
        assertEquals("300.0", Screens.text(home, R.id.tv_avgtotaljantar));

        // There is one line per meal type, four in all, each with seven daily points from six days
        // ago at index 0 to today at index 6. The breakfast from three days ago sits at index 3,
        // and a day with no meal plots 0.
        List<ILineDataSet> lines = ((LineChart) home.findViewById(R.id.evograph)).getData().getDataSets();
        assertEquals(4, lines.size());
        List<Entry> breakfast = lines.get(Meal.TYPE_PALMOCO).getEntries();
        assertEquals(7, breakfast.size());
        assertEquals(200, breakfast.get(3).getY(), 0);
        assertEquals(100, breakfast.get(6).getY(), 0);
        assertEquals(0, breakfast.get(5).getY(), 0);
        assertEquals(7, lines.get(Meal.TYPE_LANCHE).getEntries().size());

        // A TYPE_LANCHE meal added after the screen was built shows at today's index only after
        // the screen comes back to the front. The first average changes too, to (100 + 140 + 200 +
        // 80) / 4 = 130. Rebuilding the chart must leave no cursor open from buildEvoGraph.
        db.insertNewMeal(Meal.TYPE_LANCHE, Screens.today(), 80, 0, 0, 0);
        Screens.leaveAndReturn(home);
        assertEquals(80, ((LineChart) home.findViewById(R.id.evograph)).getData().getDataSets().get(Meal.TYPE_LANCHE).getEntries().get(6).getY(), 0);
        assertNotEquals("146.7", Screens.text(home, R.id.tv_avg1mes));
        assertEquals(0, Screens.openCursorsFrom("MainPageDiabeticActivity.buildEvoGraph"));
    }

    @Test
    public void chartDaysAreLabelledWithTheDayTheyStandFor() {
        // The chart's x values 0 to 6 stand for six days ago through today, each labelled as
        // day/month.
        DayDiffFormater labels = new DayDiffFormater();
        java.text.SimpleDateFormat dayMonth = new java.text.SimpleDateFormat("dd/MM");
        assertEquals(dayMonth.format(new java.util.Date(Screens.today())), labels.getFormattedValue(6, null));
        assertEquals(dayMonth.format(new java.util.Date(Screens.daysAgo(6))), labels.getFormattedValue(0, null));
    }
}
