/*
 * Robolectric tests of the food list, food details, food search and manual carbohydrate entry.
 * They are driven through the Screens helpers, which open each started screen from its intent and
 * run the main looper. Each test first stores a user of one diabetes type, because what the
 * screens offer depends on it. It then reaches a screen either through the launcher flow or by
 * opening it directly with the extras the search passes. After each save it reads today's
 * breakfast row back through breakfast().
 */
package pt.carbo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.carbo.mobile.dto.AppUser;
import pt.carbo.mobile.dto.Meal;

@RunWith(RobolectricTestRunner.class)
public class FoodsTest {
    /**
     * The application context is used to build intents and to read the expected string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Types into the filter box, then runs the main looper so the list and the result counter are
     * updated before the caller asserts on them.
     */
    private static void filter(Activity a, String text) {
        Screens.type(a, R.id.et_filter, text);
        Screens.idle();
    }

    /**
     * Clicks the row at the position with the row's adapter id, as a real tap would pass it, then
     * opens the screen the click started. Screens.follow fails the test if no screen was started.
     */
    private static Activity tapFood(Activity list, int position) {
        ListView foods = list.findViewById(R.id.lv_foods);
        foods.performItemClick(null, position, foods.getAdapter().getItemId(position));
        return Screens.follow(list);
    }

    /** The meal row of today's breakfast: id, food count, HC and kcal totals at 0, 3, 4 and 5. */
    private static Cursor breakfast() {
        Cursor meal = Screens.db().getMealOfDayInfo(Screens.today(), Meal.TYPE_PALMOCO);
        // Fails the test when today's breakfast row is missing, rather than returning an empty
        // cursor.
        assertTrue("no meal row", meal.moveToFirst());
        return meal;
    }

    /** The search as a diary card's add button opens it for today's breakfast. */
    private Activity searchForBreakfast() {
        // Uses the same extra keys as Screens.foodDetails, so the search knows which meal type and
        // day to add foods to.
        Intent searchForMeal = new Intent(app, FoodSearchActivity.class);
        searchForMeal.putExtra("extratype", Meal.TYPE_PALMOCO);
        searchForMeal.putExtra("extradate", Screens.today());
        return Screens.open(searchForMeal);
    }

    @Test
    public void nonDiabeticHomeFiltersFoodsAndListsTheRecentlyViewed() {
        // A non-diabetic user gets a home screen whose counter lists recently viewed foods until a
        // filter is typed, and whose manual-entry button stays hidden.
        Screens.storeUser(AppUser.DIABETS_NOT, true);
        Activity home = Screens.start();
        assertEquals("Vistos recentemente: 0", Screens.text(home, R.id.tv_numresu));
        assertEquals(View.GONE, home.findViewById(R.id.bt_addMAN).getVisibility());

        // The doubled space here and the uppercase, unaccented MACA below each still match exactly
        // one food, and the second match is Maçã.
        filter(home, "feijao  cozido");
        assertEquals("Resultados: 1", Screens.text(home, R.id.tv_numresu));
        filter(home, "MACA");
        assertEquals("Resultados: 1", Screens.text(home, R.id.tv_numresu));
        Activity details = tapFood(home, 0);
        assertTrue(details instanceof FoodDetailsActivity);
        assertEquals("Maçã", Screens.text(details, R.id.tv_name));
        // Opened from home without a meal type or day, the details hide the add-to-meal section.
        assertEquals(View.GONE, details.findViewById(R.id.ll_addtomeal).getVisibility());

        // Clearing the filter brings back the recently viewed list, which now holds the food just
        // opened, at row 0.
        filter(home, "");
        ListView foods = home.findViewById(R.id.lv_foods);
        assertEquals("Vistos recentemente: 1", Screens.text(home, R.id.tv_numresu));
        assertEquals(Screens.foodId("Maçã"), foods.getAdapter().getItemId(0));
    }

    @Test
    public void foodDetailsShowsTheValuesTheFoodHas() {
        Screens.storeUser(AppUser.DIABETS_NOT, true);
        Activity home = Screens.start();
        filter(home, "leite");
        Activity milk = tapFood(home, 0);

        // The first match for leite has no per-100 g carbohydrate value, so the null-value string
        // is shown instead of a number.
        assertEquals(app.getString(R.string.foodinfo_nullvalue), Screens.text(milk, R.id.tv_hc100g));
        assertEquals("4.8 g", Screens.text(milk, R.id.tv_hc100ml));
        assertEquals("46.0 kcal", Screens.text(milk, R.id.tv_cal100ml));
        assertEquals("Copo", Screens.text(milk, R.id.tv_measurename));
        assertEquals("200.0 ml", Screens.text(milk, R.id.tv_mlbymease));
        // The per-measure value follows from the per-100 ml one: 200 ml × 4.8 g / 100 ml = 9.6 g.
        assertEquals("9.6 g", Screens.text(milk, R.id.tv_hcmedid));
        // The gluten label is shown for this food and hidden for the first match for bolacha
        // below, so both states are covered.
        assertEquals(View.VISIBLE, milk.findViewById(R.id.tv_gluten).getVisibility());

        filter(home, "bolacha");
        assertEquals(View.GONE, tapFood(home, 0).findViewById(R.id.tv_gluten).getVisibility());
    }

    @Test
    public void searchForANewMealCreatesItThenAddsTheFoodInGrams() {
        // With no breakfast row yet, opening the search from the diary card starts the new-meal
        // form at once. That is why the search is followed again before anything is filtered.
        Screens.storeUser(AppUser.DIABETS_TYPE_II, true);
        Activity home = Screens.start();
        Screens.menu(home, R.id.menudiary);
        Activity diary = Screens.follow(home);
        diary.findViewById(R.id.fl_palmoco).findViewById(R.id.bt_addtomeal).performClick();
        Activity search = Screens.follow(diary);
        assertEquals(View.VISIBLE, search.findViewById(R.id.bt_addMAN).getVisibility());

        Activity newMeal = Screens.follow(search);
        assertTrue(newMeal instanceof EditMealGlicemicActivity);
        Screens.type(newMeal, R.id.et_glicepre, "110");
        Screens.menu(newMeal, R.id.save);
        // After the form's result the search stays open, and the new breakfast row has 0 foods.
        Screens.returnResult(newMeal, search);
        assertFalse(search.isFinishing());
        assertEquals(0, breakfast().getInt(3));

        filter(search, "arroz");
        Activity rice = tapFood(search, 0);
        Spinner types = rice.findViewById(R.id.sp_quanttype);
        // This food offers exactly two quantity types, grams at position 0 and measures at
        // position 1, so leaving position 0 selected means the amount is in grams.
        assertEquals(2, types.getAdapter().getCount());
        assertEquals((long) Meal.QUANT_TYPE_G, types.getAdapter().getItemId(0));
        assertEquals((long) Meal.QUANT_TYPE_MEDIDA, types.getAdapter().getItemId(1));
        Screens.type(rice, R.id.et_quant, "150");
        Screens.menu(rice, R.id.save);
        Screens.returnResult(rice, search);

        // 150 g gives 42.3 g carbohydrate and 195 kcal, which is 28.2 g and 130 kcal per 100 g.
        // The food row keeps the typed amount at column 3 and the name at column 4, and the search
        // closes once the food is added.
        Cursor meal = breakfast();
        assertEquals(1, meal.getInt(3));
        assertEquals(42.3, meal.getFloat(4), 0.01);
        assertEquals(195.0, meal.getFloat(5), 0.01);
        Cursor foods = Screens.db().getFoodsOfMeal(meal.getLong(0));
        assertTrue(foods.moveToFirst());
        assertEquals("Arroz branco cozido", foods.getString(4));
        assertEquals(150, foods.getFloat(3), 0);
        assertTrue("back at the meal", search.isFinishing());
    }

    @Test
    public void eachQuantityTypeCountsByItsOwnValues() {
        Screens.storeUser(AppUser.DIABETS_TYPE_II, true);
        // Creating the breakfast row up front, with pre-prandial value 100 and zero totals, lets
        // each details screen add to it without passing through the new-meal form.
        Screens.db().insertNewMeal(Meal.TYPE_PALMOCO, Screens.today(), 100, 0, 0, 0);
        String[][] cases = {
                // food, spinner position, quantity, HC added
                {"Leite meio-gordo", "1", "250", "12.0"},   // ml: 4.8 per 100 ml
                {"Cerveja", "0", "2", "23.8"},      // units: 11.9 per unit
                {"Mel", "1", "2", "34.6"},          // measures: 17.3 per spoon
        };
        float total = 0;
        for (String[] c : cases) {
            // Spinner positions differ per food: position 1 means ml for Leite but measures for
            // Mel, and position 0 means units for Cerveja.
            Activity details = Screens.foodDetails(c[0], Meal.TYPE_PALMOCO);
            ((Spinner) details.findViewById(R.id.sp_quanttype)).setSelection(Integer.parseInt(c[1]));
            Screens.type(details, R.id.et_quant, c[2]);
            Screens.menu(details, R.id.save);
            // The expected running totals after each save are 12.0, then 35.8, then 70.4 g.
            total += Float.parseFloat(c[3]);
            assertEquals(c[0] + " " + c[2], total, breakfast().getFloat(4), 0.01);
        }
        assertEquals(3, breakfast().getInt(3));

        // The same millilitre amount must show both on the diary card and on the meal details
        // reached through its view button.
        Activity home = Screens.start();
        Screens.menu(home, R.id.menudiary);
        Activity diary = Screens.follow(home);
        // rows run by name, last first: Mel, Leite, Cerveja
        ViewGroup card = diary.findViewById(R.id.fl_palmoco).findViewById(R.id.ll_mealfoods);
        assertEquals("250.0 ml", ((TextView) card.getChildAt(1).findViewById(R.id.tv_quant)).getText().toString());
        diary.findViewById(R.id.fl_palmoco).findViewById(R.id.bt_viewmeal).performClick();
        ViewGroup meal = Screens.follow(diary).findViewById(R.id.ll_mealfoods);
        assertEquals("250.0 ml", ((TextView) meal.getChildAt(1).findViewById(R.id.tv_quant)).getText().toString());
    }

    @Test
    public void manualEntryAddsItsCarbsToTheMeal() {
        Screens.storeUser(AppUser.DIABETS_TYPE_I, true);
        // The breakfast row already exists, so the manual entry adds to it directly instead of
        // opening the new-meal form.
        Screens.db().insertNewMeal(Meal.TYPE_PALMOCO, Screens.today(), 100, 100, 30, 10);
        Activity search = searchForBreakfast();

        Screens.click(search, R.id.bt_addMAN);
        Activity manual = Screens.follow(search);
        Screens.type(manual, R.id.et_hc, "12.5");
        Screens.menu(manual, R.id.save);
        Screens.returnResult(manual, search);

        Cursor meal = breakfast();
        assertEquals(1, meal.getInt(3));
        // A manual entry adds only carbohydrate, so kcal stays 0 while the food count becomes 1.
        // The search closes afterwards, as it does after adding a food.
        assertEquals(12.5, meal.getFloat(4), 0);
        assertEquals(0, meal.getFloat(5), 0);
        assertTrue(search.isFinishing());
    }

    @Test
    public void emptyOrNonNumericQuantitiesStoreNothingAndACancelledNewMealClosesTheSearch() {
        Screens.storeUser(AppUser.DIABETS_TYPE_I, true);
        // With no breakfast row, the search opens the new-meal form. Returning from the form
        // without saving sets no result, and the search closes as well.
        Activity search = searchForBreakfast();
        Activity newMeal = Screens.follow(search);
        Screens.returnResult(newMeal, search);
        assertTrue(search.isFinishing());

        Screens.db().insertNewMeal(Meal.TYPE_PALMOCO, Screens.today(), 100, 100, 30, 10);
        // Saving with no amount gives the validation error. A lone point, which cannot be read as
        // a number, gives the invalid-values message instead. In both cases the screen stays open.
        Activity details = Screens.foodDetails("Maçã", Meal.TYPE_PALMOCO);
        Screens.menu(details, R.id.save);
        assertEquals(app.getString(R.string.errormsg_validerror), Screens.snackbar(details));
        Screens.type(details, R.id.et_quant, ".");
        Screens.menu(details, R.id.save);
        assertEquals(app.getString(R.string.newuser_invalid_values), Screens.snackbar(details));
        assertFalse(details.isFinishing());

        // The manual entry screen is opened with its own extra keys and is checked for the same
        // two messages.
        Intent manualForMeal = new Intent(app, ManualRegOfHClActivity.class);
        manualForMeal.putExtra(ManualRegOfHClActivity.EXTRA_MEALTYPE, Meal.TYPE_PALMOCO);
        manualForMeal.putExtra(ManualRegOfHClActivity.EXTRA_MEALDATE, Screens.today());
        Activity manual = Screens.open(manualForMeal);
        Screens.menu(manual, R.id.save);
        assertEquals(app.getString(R.string.errormsg_validerror), Screens.snackbar(manual));
        Screens.type(manual, R.id.et_hc, ".");
        Screens.menu(manual, R.id.save);
        assertEquals(app.getString(R.string.newuser_invalid_values), Screens.snackbar(manual));
        // The failed saves stored nothing, and the manual screen's result code is still 0,
        // RESULT_CANCELED.
        assertEquals(0, breakfast().getInt(3));
        assertEquals(0, shadowOf(manual).getResultCode());
    }
}
