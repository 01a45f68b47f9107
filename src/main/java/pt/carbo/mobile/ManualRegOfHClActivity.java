/*
 * Lets the user log a carbohydrate amount, with an optional calorie amount, straight into the meal
 * picked by the day and type in the intent extras. onCreate reads that meal's id, food count and
 * running totals from CarboDB. The save menu item then uses those cached values to insert the new
 * entry and write the increased totals back. The database is closed in onDestroy.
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
import android.widget.EditText;

import pt.carbo.mobile.sqlite.CarboDB;
import pt.carbo.mobile.utils.MyLogger;

public class ManualRegOfHClActivity extends AppCompatActivity {

	public final static String EXTRA_MEALTYPE = "extratype";
	public final static String EXTRA_MEALDATE = "extradate";

	private EditText _et_hc;
	private EditText _et_cal;

	private long _mealDay;
	private int _mealType;

	private long _mealId;
	private int _foodCount;
	private float _hcCount;
	private float _calCount;

	private CarboDB _db;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addhccal);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);


		_et_hc= (EditText) findViewById(R.id.et_hc);
		_et_cal= (EditText) findViewById(R.id.et_cal);

		// Both extras default to -1; onCreateOptionsMenu reads them again and shows the save item
		// only when both are present.
		_mealDay = getIntent().getLongExtra(EXTRA_MEALDATE, -1);
		_mealType = getIntent().getIntExtra(EXTRA_MEALTYPE, -1);

		_db = new CarboDB(this);
		Cursor mealInfo = _db.getMealOfDayInfo(_mealDay, _mealType);
		// If no meal row matches, the activity finishes, and the id and totals keep their zero
		// defaults.
		if (mealInfo.moveToFirst())
		{
			// Columns 0, 3, 4 and 5 are read as the meal id, food count, carbohydrate total and
			// calorie total, which the save step adds to.
			_mealId = mealInfo.getLong(0);
			_foodCount = mealInfo.getInt(3);
			_hcCount = mealInfo.getFloat(4);
			_calCount = mealInfo.getFloat(5);
		}
		else
		{
			MyLogger.log_d("SEM INFORMAÇÃO DE ID DE REFEIÇÃO");
			finish();
		}
		mealInfo.close();

	}


	// Rounds to three decimal places
	private float myround(float num)
	{
		// The cast to float happens before the division, so the division is in floating point; for
		// example, 1.23456 becomes 1234.56, rounds to 1235 and then gives 1.235.
		return (float)Math.round(num * 1000) / 1000;
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		_mealDay = getIntent().getLongExtra(EXTRA_MEALDATE, -1);
		_mealType = getIntent().getIntExtra(EXTRA_MEALTYPE, -1);
		if (_mealDay != -1 && _mealType != -1)
		{
			getMenuInflater().inflate(R.menu.to_save, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int menuID = item.getItemId();
		switch (menuID)
		{
			case R.id.save:
				// An empty carbohydrate field blocks the save, and the break falls through to the
				// superclass handler.
				if (_et_hc.getText().toString().equals("")) {
					_et_hc.requestFocus();
					Snackbar snackbar = Snackbar.make(_et_hc, R.string.errormsg_validerror, Snackbar.LENGTH_LONG);
					snackbar.show();
					break;
				}
				// Text that is not a number, such as a lone ".", is refused; both values are parsed
				// before anything is stored.
				try {
					float hc = myround(Float.parseFloat(_et_hc.getText().toString()));
					float cal;
					// Calories are optional; an empty field is stored as 0.
					if (_et_cal.getText().toString().equals("")) {
						cal = 0;
					}
					else {
						cal = myround(Float.parseFloat(_et_cal.getText().toString()));
					}
					_db.insertNewFoodinMeal(_mealId, -1, hc, cal, 0, -1);
					// The new totals come from values cached in onCreate; for example, a stored 20 g
					// plus 12.5 g gives 32.5 g, and the count rises by one.
					_db.updateMeal(_mealId, _hcCount+hc, _calCount+cal, _foodCount+1);
					setResult(RESULT_OK);
					finish();
				} catch (NumberFormatException e) {
					Snackbar.make(_et_hc, R.string.newuser_invalid_values, Snackbar.LENGTH_LONG).show();
				}
				break;
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy()
	{
		// The null check and reset mean the database is closed only once.
		if (_db != null) {
			_db.close();
			_db = null;
		}
		super.onDestroy();
	}


}
