/*
 * Confirmation screen that EditMealGlicemicActivity opens when the pre-meal glucose is below 70.
 * It receives every value of the pending meal as intent extras and, once the user confirms from
 * the menu, writes them to CarboDB itself. A new meal is inserted and its row id is returned to
 * the caller in the result intent under "resultmealid"; an existing meal is updated in place.
 * Leaving with back or up stores nothing.
 */
package pt.carbo.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import pt.carbo.mobile.sqlite.CarboDB;

public class AlertGlicActivity extends AppCompatActivity
{
    public static final String EXTRA_MEALID = "extraid";
    public static final String EXTRA_MEALDAY = "extraday";
    public static final String EXTRA_MEALTYPE = "extratype";
    public static final String EXTRA_GLICPRE = "extrapre";
    public static final String EXTRA_GLICALVO = "extraalvo";
    public static final String EXTRA_GLICFSI = "extrafsi";
    public static final String EXTRA_GLICRACIO = "extraracio";
    public static final String EXTRA_GLICPOS = "extrapos";

    private CarboDB _db;

    /**
     * -1 means the meal has no database row yet; save() uses it to choose between insert and
     * update.
     */
    private long _mealId = -1;
    private long _mealDay;
    private int _mealType;
    private float _glicpre;
    private float _glicalvo;
    private float _glicfsi;
    private float _glicracio;
    private float _glicpos;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertglic);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        if(_db == null)
            _db = new CarboDB(this);

        _mealId = getIntent().getLongExtra(EXTRA_MEALID, -1);
        _mealDay = getIntent().getLongExtra(EXTRA_MEALDAY, -1);
        _mealType = getIntent().getIntExtra(EXTRA_MEALTYPE, -1);
        // Every reading defaults to -1 when its extra is missing; for the post-meal value, -1 is
        // also what the caller sends for an empty field.
        _glicpre = getIntent().getFloatExtra(EXTRA_GLICPRE, -1);
        _glicalvo = getIntent().getFloatExtra(EXTRA_GLICALVO, -1);
        _glicfsi = getIntent().getFloatExtra(EXTRA_GLICFSI, -1);
        _glicracio = getIntent().getFloatExtra(EXTRA_GLICRACIO, -1);
        _glicpos = getIntent().getFloatExtra(EXTRA_GLICPOS, -1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.to_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void save()
    {
        Intent intent = getIntent();

        // An insert returns the new id to the caller. An update stores a post-meal value of -1 as
        // null, meaning no reading, while a value such as 140 is stored as 140.
        if(_mealId == -1)
        {
            _mealId = _db.insertNewMeal(_mealType, _mealDay, _glicpre, _glicalvo, _glicfsi, _glicracio);
            intent.putExtra("resultmealid", _mealId);
        }
        else
            _db.updateGlicemicInfo(_mealId, _glicpre, _glicalvo, _glicfsi, _glicracio, _glicpos == -1 ? null : _glicpos);

        // The result reuses the launching intent, so the caller gets back its own extras; only the
        // insert path adds "resultmealid".
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int menuID = item.getItemId();

        switch (menuID)
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.confirm:
                save();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy()
    {
        if(_db != null) {
            _db.close();
            _db = null;
        }
        super.onDestroy();
    }
}
