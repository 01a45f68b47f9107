/*
 * Shows one meal's details, chosen by the day and type in the intent extras: the date and meal
 * title, carbohydrate and calorie totals, each food entry, the glycemic values and, for diabetes
 * type 0, a computed insulin dose. The database is opened in onCreate or onResume and closed in
 * onPause. buildMealInfo re-queries and redraws everything on every resume and after each change.
 * It also refreshes the cached meal id and totals that the delete path uses to work out new
 * totals. From this screen the user can add a post-meal glycemia, delete food entries by swiping
 * or long-pressing, open an entry's details, edit the meal, or search for food to add.
 */
package pt.carbo.mobile;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import pt.carbo.mobile.dto.AppSettings;
import pt.carbo.mobile.dto.AppUser;
import pt.carbo.mobile.dto.Meal;
import pt.carbo.mobile.fragments.FragmentAddGlicPos;
import pt.carbo.mobile.sqlite.CarboDB;
import pt.carbo.mobile.utils.MySwipeGestureListner;
import pt.carbo.mobile.utils.MyUtils;

public class MealDetailsActivity extends AppCompatActivity {

	public final static String EXTRA_MEALTYPE = "extratype";
	public final static String EXTRA_MEALDATE = "extradate";

	private AppUser _user;
	private LinearLayout _ll_fodds;
	private TextView _tv_hccount;
	private TextView _tv_calcount;
	private TextView _tv_noresults;

	private TextView _tv_glicALvo;
	private TextView _tv_glicPre;
	private TextView _tv_racio;
	private TextView _tv_fsi;
	private TextView _tv_glicPos;
	private TextView _tv_doses;

	private LinearLayout _ll_glictypeI;
	private RelativeLayout _rl_insulinfo;

	private Button _bt_addGlicPos;

	/**
	 * The meal id stays -1 until buildMealInfo finds the row; the cached count and totals below
	 * are only as fresh as the last rebuild.
	 */
	private long _mealId = -1;
	private long _mealDay = -1;
	private int _mealType;
	private int _foodCount;
	private float _mealHCCount;
	private float _mealCalCount;

	private CarboDB _db;

	private Context _ctx;
	private LayoutInflater _layoutInflater;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mealdetails);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

		_user = AppSettings.getAppUser(this);

		_ctx = this;
		_layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		_tv_hccount = (TextView) findViewById(R.id.tv_mealhccount);
		_tv_calcount = (TextView) findViewById(R.id.tv_mealcalcount);
		_tv_noresults = (TextView) findViewById(R.id.tv_mealnoresults);

		_tv_glicALvo = (TextView) findViewById(R.id.tv_glialvo);
		_tv_glicPre = (TextView) findViewById(R.id.tv_glicpre);
		_tv_racio = (TextView) findViewById(R.id.tv_ihc);
		_tv_fsi = (TextView) findViewById(R.id.tv_fsi);
		_tv_doses = (TextView) findViewById(R.id.tv_insul);
		_tv_glicPos = (TextView) findViewById(R.id.tv_glipos);

		_bt_addGlicPos = (Button) findViewById(R.id.bt_addPos);

		_ll_fodds = (LinearLayout) findViewById(R.id.ll_mealfoods);
		_ll_glictypeI = (LinearLayout) findViewById(R.id.ll_glictypeI);
		_rl_insulinfo = (RelativeLayout) findViewById(R.id.rl_insulinfo);

		_mealDay = getIntent().getLongExtra(EXTRA_MEALDATE, -1);
		_mealType = getIntent().getIntExtra(EXTRA_MEALTYPE, -1);
		// The database is created here, and onResume creates it again whenever onPause has closed
		// and cleared it.
		if (_db == null) {
			_db = new CarboDB(this);
		}


		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(_mealDay);
		((TextView) findViewById(R.id.tv_date)).setText(MyUtils.getFormtedDate(this, cal.getTime()));
		// Meal types 0 to 3 each select a title; any other value leaves the default title.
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

		// The dialog's confirm callback writes the post-meal value and then rebuilds the screen,
		// so the value replaces the add button.
		_bt_addGlicPos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentAddGlicPos glicPos = new FragmentAddGlicPos();
				glicPos.setOnConfirmListenner(new FragmentAddGlicPos.OnConfirmListenner() {
					@Override
					public void onConfirm(float glic_pos) {
						_db.updateGlicemicPos(_mealId, glic_pos);
						buildMealInfo();
					}
				});
				glicPos.show(getSupportFragmentManager(), MealDetailsActivity.class.getName());
			}
		});

		findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent edit = new Intent(getApplicationContext(), EditMealGlicemicActivity.class);
				// The edit screen receives only the meal id, which comes from the last
				// buildMealInfo run.
				edit.putExtra("extraid", _mealId);
				startActivity(edit);
			}
		});

	}


	private void buildMealInfo()
	{

		// If no meal row matches, nothing is cached or redrawn.
		Cursor info = _db.getMealOfDayInfo(_mealDay, _mealType);
		if (info.moveToFirst()){
			_mealId = info.getLong(0);
			_foodCount = info.getInt(3);
			_mealHCCount = info.getFloat(4);
			_mealCalCount = info.getFloat(5);

			_tv_hccount.setText(String.format(getString(R.string.value_format_gramas), _mealHCCount));
			_tv_calcount.setText(String.format(getString(R.string.value_format_cal), _mealCalCount));


			Cursor fodds = _db.getFoodsOfMeal(_mealId);
			// Old rows are cleared first so that a rebuild does not add duplicate entries.
			_ll_fodds.removeAllViews();

			while (fodds.moveToNext())
			{
				// Columns 0, 1 and 7 give the entry id and its carbohydrate and calorie amounts;
				// the delete callbacks capture them.
				final long reg_id = fodds.getLong(0);
				final float reg_hc = fodds.getFloat(1);
				final float reg_cal =  fodds.getFloat(7);

				final View foodView = _layoutInflater.inflate(R.layout.adapter_mealfooditem_selectable, null);
				// A null in column 6 marks the entry with the manual-entry title and shows no
				// quantity line.
				if (fodds.isNull(6))
				{
					((TextView)foodView.findViewById(R.id.tv_name)).setText(R.string.title_activity_addmanual);
				}
				else
				{
					((TextView)foodView.findViewById(R.id.tv_name)).setText(fodds.getString(4));
					// Quantity type: 0 = grams, 1 = units, 2 = measure, 3 = millilitres
					switch (fodds.getInt(2))
					{
						case Meal.QUANT_TYPE_G:
							((TextView)foodView.findViewById(R.id.tv_quant)).setText(String.format(getString(R.string.value_format_float)+getString(R.string.foodinfo_gramas_sufix), fodds.getFloat(3)));
							break;
						case Meal.QUANT_TYPE_UNIDADE:
							((TextView)foodView.findViewById(R.id.tv_quant)).setText(String.format(getString(R.string.value_format_float)+getString(R.string.foodinfo_unity_sufix), fodds.getFloat(3)));
							break;
						case Meal.QUANT_TYPE_MEDIDA:
							((TextView)foodView.findViewById(R.id.tv_quant)).setText(String.format(getString(R.string.value_format_float)+getString(R.string.foodinfo_measure_sufix), fodds.getFloat(3)));
							break;
						case Meal.QUANT_TYPE_ML:
							((TextView)foodView.findViewById(R.id.tv_quant)).setText(String.format(getString(R.string.value_format_float)+getString(R.string.foodinfo_ml_sufix), fodds.getFloat(3)));
							break;
					}
				}

				// A right swipe slides the row right (code 2), a left swipe slides it left (code
				// 1), and the long-press menu's delete fades it (code 0); each one then asks for
				// confirmation.
				foodView.setOnTouchListener(new MySwipeGestureListner(this) {
					@Override
					public void onSwipeRight() {
						animateViewToDelete(foodView, 2, reg_id, reg_hc, reg_cal);
					}

					@Override
					public void onSwipeLeft() {
						animateViewToDelete(foodView, 1, reg_id, reg_hc, reg_cal);
					}

					@Override
					public void onClick(){
						Intent details = new Intent(getApplicationContext(), MealFoodRegistViewActivity.class);
						details.putExtra("extraid", reg_id);
						details.putExtra("extratype", _mealType );
						details.putExtra("extradate", _mealDay);
						startActivity(details);
					}

					@Override
					public void onLongClick(){
						PopupMenu popupMenu = new PopupMenu(_ctx, foodView);
						popupMenu.inflate(R.menu.food_contextmenu);
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								if (item.getItemId() == R.id.delete)
									animateViewToDelete(foodView, 0, reg_id, reg_hc, reg_cal);
								return true;
							}
						});
						popupMenu.show();
					}

				});

				// Inserting at index 0 puts each entry above the previous one, so the rows appear
				// in reverse cursor order.
				_ll_fodds.addView(foodView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			if (fodds.getCount() > 0)
			{
				_ll_fodds.setVisibility(View.VISIBLE);
				_tv_noresults.setVisibility(View.GONE);
			}
			else {
				_ll_fodds.setVisibility(View.GONE);
				_tv_noresults.setVisibility(View.VISIBLE);
			}
			fodds.close();


			// Columns 9, 7, 8 and 6 fill the target glycemia, pre-meal glycemia, ratio and
			// sensitivity fields.
			_tv_glicALvo.setText(String.format(getString(R.string.value_format_float), info.getFloat(9)));
			_tv_glicPre.setText(String.format(getString(R.string.value_format_float), info.getFloat(7)));
			_tv_racio.setText(String.format(getString(R.string.value_format_float), info.getFloat(8)));
			_tv_fsi.setText(String.format(getString(R.string.value_format_float), info.getFloat(6)));

			// A null in column 10 means no post-meal value has been recorded yet, so the add
			// button is shown in place of the value.
			if (info.isNull(10)){
				_tv_glicPos.setVisibility(View.GONE);
				_bt_addGlicPos.setVisibility(View.VISIBLE);
			}else {
				_bt_addGlicPos.setVisibility(View.GONE);
				_tv_glicPos.setVisibility(View.VISIBLE);
				_tv_glicPos.setText(String.format(getString(R.string.value_format_float), info.getFloat(10)));
			}

			// Diabetes type: 0 = type I, 1 = type II
			if (_user.getDiabitesType() == AppUser.DIABETS_TYPE_I)
			{
				_rl_insulinfo.setVisibility(View.VISIBLE);
				_ll_glictypeI.setVisibility(View.VISIBLE);
				// The dose is passed, in order, the pre-meal value, the target, column 6, column 8
				// and the meal's carbohydrate total from column 4.
				_tv_doses.setText(String.format(getString(R.string.value_format_float), Meal.calculateInsul(info.getFloat(7), info.getFloat(9), info.getFloat(6), info.getFloat(8), info.getFloat(4))));
			}
			else if (_user.getDiabitesType() == AppUser.DIABETS_TYPE_II)
			{
				_ll_glictypeI.setVisibility(View.GONE);
				_rl_insulinfo.setVisibility(View.GONE);
			}
			else {
				_rl_insulinfo.setVisibility(View.GONE);
			}

		}
		info.close();

	}

	/**
	 * Every branch assigns an animator, which moves the row out over 100 ms while the dialog is
	 * open.
	 */
	private void animateViewToDelete(View v, int animation, final long register_id, final float registerHC, final float registerCal)
	{
		final ValueAnimator anim;
		if (animation == 1)
			anim = ObjectAnimator.ofFloat(v, "translationX", 0 - v.getWidth());
		else if (animation == 2)
			anim = ObjectAnimator.ofFloat(v, "translationX", v.getWidth());
		else
			anim = ObjectAnimator.ofFloat(v, "alpha", 0);

		if (anim != null) {
			anim.setDuration(100);
			anim.start();
		}

		new AlertDialog.Builder(this)
				.setTitle(R.string.mealinfo_deletefood_title)
				.setMessage(R.string.mealinfo_deletefood_msg)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On yes, the entry is deleted and its values are taken off the cached
						// totals; for example, 45 g minus 15 g gives 30 g and the count drops by
						// one. The rebuild then reloads the cache.
						_db.deleteMealFood(register_id);
						_db.updateMeal(_mealId, _mealHCCount - registerHC, _mealCalCount - registerCal, _foodCount - 1);
						buildMealInfo();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On no, reversing the animation brings the row back into place.
						if (anim != null)
							anim.reverse();
					}
				})
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.mealdetails, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int menuID = item.getItemId();
		boolean handled = true;
		switch (menuID)
		{
			case R.id.add:
				// The search screen gets the same type and date; on return, onResume rebuilds the
				// list so the new food appears.
				Intent add = new Intent(this, FoodSearchActivity.class);
				add.putExtra("extratype", _mealType);
				add.putExtra("extradate", _mealDay);
				startActivity(add);
				break;
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				// Unhandled items are passed to the superclass, and its result is returned.
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onResume()
	{
		// The screen is rebuilt on every resume, so changes made in other activities show up here.
		if (_db == null)
			_db = new CarboDB(this);
		buildMealInfo();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// The database is closed and cleared here, so onResume must reopen it before any query
		// runs.
		if (_db != null)
		{
			_db.close();
			_db = null;
		}
		super.onPause();
	}
}
