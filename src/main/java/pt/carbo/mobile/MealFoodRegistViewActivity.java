/*
 * Shows one registered meal-food entry, read only. onCreate takes the entry id, the meal day and
 * the meal type from the launching intent, loads the entry row from CarboDB and fills the date,
 * title, totals and quantity views. When the entry points to a food, the food row is loaded too
 * and passed to the static showFoodInfo, which any activity with the same views can call with its
 * own cursor; otherwise the food views are hidden. Both cursors and the database stay open while
 * the activity lives and are released in onDestroy.
 */
package pt.carbo.mobile;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import pt.carbo.mobile.dto.Meal;
import pt.carbo.mobile.sqlite.CarboDB;
import pt.carbo.mobile.utils.MyUtils;

public class MealFoodRegistViewActivity extends AppCompatActivity {

    /**
     * Intent extra keys: callers put the entry id and the day as long values and the meal type as
     * an int, since they are read back with getLongExtra and getIntExtra and a missing extra falls
     * back to -1.
     */
    public static final String EXTRA_MEALFOODID = "extraid";
    public static final String EXTRA_MEALDATE = "extradate";
    public static final String EXTRA_MEALTYPE = "extratype";
    private long _regID;
    private Cursor _regInfo;
    private CarboDB _db;
    /**
     * Day of the meal in epoch milliseconds, overwritten in onCreate from the intent and fed to a
     * Calendar for the date label.
     */
    private long _mealDay = -1;
    private int _mealType;
    /**
     * Food row cursor; it stays null for manual entries, which is why onDestroy checks it before
     * closing.
     */
    private Cursor _foodInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mealfoodregistview);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        _regID = getIntent().getLongExtra(EXTRA_MEALFOODID, -1);
        _mealDay = getIntent().getLongExtra(EXTRA_MEALDATE, -1);
        _mealType = getIntent().getIntExtra(EXTRA_MEALTYPE, -1);

        _db = new CarboDB(this);
        _regInfo = _db.getMealFoodRegist(_regID);
        // The entry cursor is placed on its first row, and every getX call below reads that row by
        // column index.
        _regInfo.moveToFirst();


        Calendar cal = Calendar.getInstance();
        // The day goes through a Calendar only to obtain a Date for MyUtils.getFormtedDate.
        cal.setTimeInMillis(_mealDay);
        ((TextView)findViewById(R.id.tv_date)).setText(MyUtils.getFormtedDate(this, cal.getTime()));
        // The meal type picks the action bar title; a type outside the four cases, including the
        // -1 default, leaves the title unchanged.
        switch (_mealType) {
            case Meal.TYPE_PALMOCO:
                actionBar.setTitle(R.string.mealtype_palmoco);
                break;
            case Meal.TYPE_ALMOCO:
                actionBar.setTitle(R.string.mealtype_almoco);
                break;
            case Meal.TYPE_LANCHE:
                actionBar.setTitle(R.string.mealtype_lanche);
                break;
            case Meal.TYPE_JANTAR:
                actionBar.setTitle(R.string.mealtype_jantar);
                break;
        }
        ((TextView)findViewById(R.id.tv_hctotal)).setText(String.format(getString(R.string.value_format_gramas), _regInfo.getFloat(3)));
        ((TextView)findViewById(R.id.tv_caltotal)).setText(String.format(getString(R.string.value_format_cal), _regInfo.getFloat(4)));

        // Entry columns 3 and 4, shown above, fill the carbohydrate and calorie totals for both
        // kinds of entry; column 1 holds the food id handed to getFoodInfo, and zero or less marks
        // an entry typed in by hand.
        long idFood = _regInfo.getLong(1);
        if (idFood > 0) {
            // Unit in which the quantity was registered: 0 grams, 1 units, 2 measures, 3 millilitres
            switch (_regInfo.getInt(5)) {
                // Column 6 holds the quantity; every case formats it with the same float pattern
                // and appends its own suffix, so a quantity of 150 registered in grams shows the
                // float pattern followed by the gram suffix. A unit code outside the four cases
                // leaves tv_quant as the layout set it.
                case Meal.QUANT_TYPE_G:
                    ((TextView)findViewById(R.id.tv_quant)).setText(String.format(getString(R.string.value_format_float) + getString(R.string.foodinfo_gramas_sufix), _regInfo.getFloat(6)));
                    break;
                case Meal.QUANT_TYPE_UNIDADE:
                    ((TextView)findViewById(R.id.tv_quant)).setText(String.format(getString(R.string.value_format_float) + getString(R.string.foodinfo_unity_sufix), _regInfo.getFloat(6)));
                    break;
                case Meal.QUANT_TYPE_MEDIDA:
                    ((TextView)findViewById(R.id.tv_quant)).setText(String.format(getString(R.string.value_format_float) + getString(R.string.foodinfo_measure_sufix), _regInfo.getFloat(6)));
                    break;
                case Meal.QUANT_TYPE_ML:
                    ((TextView)findViewById(R.id.tv_quant)).setText(String.format(getString(R.string.value_format_float) + getString(R.string.foodinfo_ml_sufix), _regInfo.getFloat(6)));
                    break;
            }

            // The food cursor is kept in a field so onDestroy can close it, and it must sit on its
            // first row before showFoodInfo reads columns from it.
            _foodInfo = _db.getFoodInfo(idFood);
            _foodInfo.moveToFirst();

            showFoodInfo(this, _foodInfo);
        } else {
            // Quer dizer que foi selecionado o manual, resetar UI
            ((TextView)findViewById(R.id.tv_name)).setText(R.string.title_activity_addmanual);
            // Hiding the quantity container and the details block leaves only the name, date and
            // totals visible for a manual entry.
            findViewById(R.id.tv_quantcontainer).setVisibility(View.GONE);
            findViewById(R.id.fooddetails).setVisibility(View.GONE);
        }
    }

    /**
     * Shows a getFoodInfo row (name, values per 100 g, per 100 ml, per unit and per measure, weights,
     * volumes and the gluten line) in the food views; FoodDetailsActivity shows a food the same way.
     */
    static void showFoodInfo(Activity activity, Cursor foodInfo) {
        ((TextView)activity.findViewById(R.id.tv_name)).setText(foodInfo.getString(1));

        // Each value view below follows one pattern: a NULL column shows the foodinfo_nullvalue
        // text and any other value is formatted with the gram, calorie or ml pattern, so the
        // cursor must carry at least 16 columns in the getFoodInfo order.
        if (foodInfo.isNull(2)) {
            ((TextView)activity.findViewById(R.id.tv_hc100g)).setText(R.string.foodinfo_nullvalue);
        } else {
            ((TextView)activity.findViewById(R.id.tv_hc100g)).setText(String.format(activity.getString(R.string.value_format_gramas), foodInfo.getFloat(2)));
        }

        // The carbohydrate views take columns 2, 4, 6 and 11 and the calorie views take 3, 5, 7
        // and 12, so a food stored with per-unit data only shows the placeholder in its per-100 g,
        // per-100 ml and per-measure views.
        if (foodInfo.isNull(4)) {
            ((TextView)activity.findViewById(R.id.tv_hc100ml)).setText(R.string.foodinfo_nullvalue);
        } else {
            ((TextView)activity.findViewById(R.id.tv_hc100ml)).setText(String.format(activity.getString(R.string.value_format_gramas), foodInfo.getFloat(4)));
        }

        if (!foodInfo.isNull(6)) {
            ((TextView)activity.findViewById(R.id.tv_hcunid)).setText(String.format(activity.getString(R.string.value_format_gramas), foodInfo.getFloat(6)));
        } else {
            ((TextView)activity.findViewById(R.id.tv_hcunid)).setText(R.string.foodinfo_nullvalue);
        }

        if (!foodInfo.isNull(11)) {
            ((TextView)activity.findViewById(R.id.tv_hcmedid)).setText(String.format(activity.getString(R.string.value_format_gramas), foodInfo.getFloat(11)));
        } else {
            ((TextView)activity.findViewById(R.id.tv_hcmedid)).setText(R.string.foodinfo_nullvalue);
        }

        if (foodInfo.isNull(3)) {
            ((TextView)activity.findViewById(R.id.tv_cal100g)).setText(R.string.foodinfo_nullvalue);
        } else {
            ((TextView)activity.findViewById(R.id.tv_cal100g)).setText(String.format(activity.getString(R.string.value_format_cal), foodInfo.getFloat(3)));
        }

        if (foodInfo.isNull(5)) {
            ((TextView)activity.findViewById(R.id.tv_cal100ml)).setText(R.string.foodinfo_nullvalue);
        } else {
            ((TextView)activity.findViewById(R.id.tv_cal100ml)).setText(String.format(activity.getString(R.string.value_format_cal), foodInfo.getFloat(5)));
        }

        if (!foodInfo.isNull(7)) {
            ((TextView)activity.findViewById(R.id.tv_calunid)).setText(String.format(activity.getString(R.string.value_format_cal), foodInfo.getFloat(7)));
        } else {
            ((TextView)activity.findViewById(R.id.tv_calunid)).setText(R.string.foodinfo_nullvalue);
        }

        if (!foodInfo.isNull(12)) {
            ((TextView)activity.findViewById(R.id.tv_calmedid)).setText(String.format(activity.getString(R.string.value_format_cal), foodInfo.getFloat(12)));
        } else {
            ((TextView)activity.findViewById(R.id.tv_calmedid)).setText(R.string.foodinfo_nullvalue);
        }


        // Columns 8 and 9 give grams and millilitres per unit and columns 13 and 14 the same per
        // measure; the millilitre values use value_format_ml instead of the gram pattern.
        if (!foodInfo.isNull(8)) {
            ((TextView)activity.findViewById(R.id.tv_gbyunity)).setText(String.format(activity.getString(R.string.value_format_gramas), foodInfo.getFloat(8)));
        } else {
            ((TextView)activity.findViewById(R.id.tv_gbyunity)).setText(R.string.foodinfo_nullvalue);
        }

        if (!foodInfo.isNull(9)) {
            ((TextView)activity.findViewById(R.id.tv_mlbyunity)).setText(String.format(activity.getString(R.string.value_format_ml), foodInfo.getFloat(9)));
        } else {
            ((TextView)activity.findViewById(R.id.tv_mlbyunity)).setText(R.string.foodinfo_nullvalue);
        }

        if (!foodInfo.isNull(13)) {
            ((TextView)activity.findViewById(R.id.tv_gbymease)).setText(String.format(activity.getString(R.string.value_format_gramas), foodInfo.getFloat(13)));
        } else {
            ((TextView)activity.findViewById(R.id.tv_gbymease)).setText(R.string.foodinfo_nullvalue);
        }

        if (!foodInfo.isNull(14)) {
            ((TextView)activity.findViewById(R.id.tv_mlbymease)).setText(String.format(activity.getString(R.string.value_format_ml), foodInfo.getFloat(14)));
        } else {
            ((TextView)activity.findViewById(R.id.tv_mlbymease)).setText(R.string.foodinfo_nullvalue);
        }

        // A non-null column 10 is turned into a readable measure name by getMeasureTranslate.
        if (!foodInfo.isNull(10)) {
            ((TextView)activity.findViewById(R.id.tv_measurename)).setText(getMeasureTranslate(activity, foodInfo));
        } else {
            ((TextView)activity.findViewById(R.id.tv_measurename)).setText(R.string.foodinfo_nullvalue);
        }

        // Column 15 equal to zero shows the gluten line and any other value hides it; both
        // branches set the visibility, so none is carried over from an earlier food shown in the
        // same views.
        if (foodInfo.getInt(15) == 0) {
            activity.findViewById(R.id.tv_gluten).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.tv_gluten).setVisibility(View.GONE);
        }
    }

    /**
     * Turns the measure key in column 10 into text by looking up, at run time, a string resource
     * named foodinfo_measurekey_ followed by the key; a stored key cup, for example, resolves
     * through foodinfo_measurekey_cup when that string exists, and a NULL key gives the porcao
     * string.
     */
    private static String getMeasureTranslate(Activity activity, Cursor foodInfo) {
        String measureName;
        if (foodInfo.isNull(10)) {
            measureName = activity.getString(R.string.foodinfo_measurekey_porcao);
        } else {
            // getIdentifier returns 0 when the package has no string resource with that name,
            // which is the case tested next.
            int transID = activity.getResources().getIdentifier("foodinfo_measurekey_" + foodInfo.getString(10), "string", activity.getPackageName());
            if (transID == 0) {
                measureName = foodInfo.getString(10); // Nao foi mio.. entao pomos o que veio da base
            } else {
                measureName = activity.getString(transID);
            }
        }
        return measureName;
    }

    /**
     * The up arrow in the action bar acts like the back key, returning to whichever screen opened
     * this one; other items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuID = item.getItemId();
        boolean handled;
        switch (menuID) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // _regInfo is opened in every onCreate and is closed without a check, while _foodInfo
        // exists only for entries that point to a food.
        _regInfo.close();
        if (_foodInfo != null) _foodInfo.close();
        if (_db != null) {
            _db.close();
            _db = null;
        }
        super.onDestroy();
    }
}
