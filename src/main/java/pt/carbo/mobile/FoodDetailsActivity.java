/*
 * Shows one food ("extrafoodid") with its values, as MealFoodRegistViewActivity shows them, and
 * stamps it as recently viewed. Opened for a meal ("extratype", "extradate") it also takes a
 * quantity in one of the quantity types the food has values for; the save item adds the food to
 * that meal with its HC and kcal, writes the meal's new totals and count, and returns RESULT_OK.
 */
package pt.carbo.mobile;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.carbo.mobile.adapters.MySpinnerAdapter;
import pt.carbo.mobile.dto.Meal;
import pt.carbo.mobile.sqlite.CarboDB;

public class FoodDetailsActivity extends AppCompatActivity {

    public final static String EXTRA_FOODID = "extrafoodid";
    public final static String EXTRA_MEALTYPE = "extratype";
    public final static String EXTRA_MEALDATE = "extradate";

    /**
     * getFoodInfo's columns of HC and kcal for each quantity type, by Meal.QUANT_TYPE_* index
     * (grams and ml per 100, unit and measure per one).
     */
    private static final int[] HC_COLUMN = {2, 6, 11, 4};
    private static final int[] CAL_COLUMN = {3, 7, 12, 5};
    private static final float[] QUANT_DIVISOR = {100, 1, 1, 100};

    private CarboDB _db;
    private Cursor _foodInfo;
    private long _foodId;
    private long _mealDay;
    private int _mealType;

    private EditText _et_quant;
    private Spinner _sp_quanttype;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fooddetails);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        _foodId = getIntent().getLongExtra(EXTRA_FOODID, -1);
        _mealDay = getIntent().getLongExtra(EXTRA_MEALDATE, -1);
        _mealType = getIntent().getIntExtra(EXTRA_MEALTYPE, -1);

        _db = new CarboDB(this);
        _foodInfo = _db.getFoodInfo(_foodId);
        _foodInfo.moveToFirst();
        MealFoodRegistViewActivity.showFoodInfo(this, _foodInfo);
        _db.updateLastSeacrh(_foodId);

        _et_quant = (EditText) findViewById(R.id.et_quant);
        _sp_quanttype = (Spinner) findViewById(R.id.sp_quanttype);

        if (isForMeal()) {
            // Only the quantity types the food has an HC value for are offered.
            List<String> names = Arrays.asList(getResources().getStringArray(R.array.food_quant_types));
            ArrayList<Integer> ids = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            for (int type = Meal.QUANT_TYPE_G; type <= Meal.QUANT_TYPE_ML; type++) {
                if (!_foodInfo.isNull(HC_COLUMN[type])) {
                    ids.add(type);
                    values.add(names.get(type));
                }
            }
            _sp_quanttype.setAdapter(new MySpinnerAdapter(this, ids, values));
        } else {
            findViewById(R.id.ll_addtomeal).setVisibility(View.GONE);
        }
    }

    private boolean isForMeal() {
        return _mealDay != -1 && _mealType != -1;
    }

    private void save() {
        if (_et_quant.getText().toString().equals("")) {
            _et_quant.requestFocus();
            Snackbar.make(_et_quant, R.string.errormsg_validerror, Snackbar.LENGTH_LONG).show();
            return;
        }
        float quant;
        try {
            quant = Float.parseFloat(_et_quant.getText().toString());
        } catch (NumberFormatException e) {
            // Text that is not a number, such as a lone ".".
            Snackbar.make(_et_quant, R.string.newuser_invalid_values, Snackbar.LENGTH_LONG).show();
            return;
        }
        int type = (int) _sp_quanttype.getSelectedItemId();
        float hc = _foodInfo.getFloat(HC_COLUMN[type]) * quant / QUANT_DIVISOR[type];
        float cal = _foodInfo.getFloat(CAL_COLUMN[type]) * quant / QUANT_DIVISOR[type];

        // Columns 0, 3, 4 and 5 of the meal row: id, food count, HC total and kcal total.
        Cursor meal = _db.getMealOfDayInfo(_mealDay, _mealType);
        meal.moveToFirst();
        long mealId = meal.getLong(0);
        _db.insertNewFoodinMeal(mealId, _foodId, hc, cal, type, quant);
        _db.updateMeal(mealId, meal.getFloat(4) + hc, meal.getFloat(5) + cal, meal.getInt(3) + 1);
        meal.close();

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isForMeal()) getMenuInflater().inflate(R.menu.to_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                save();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        _foodInfo.close();
        if (_db != null) {
            _db.close();
            _db = null;
        }
        super.onDestroy();
    }
}
