/*
 * Form for the glucose readings of one meal: either a meal not yet stored (id -1, identified by
 * the day and type extras) or an existing one whose values are loaded from CarboDB. Saving checks
 * the fields, then writes the meal directly or, when the pre-meal value is below 70, hands all
 * values to AlertGlicActivity, which writes them after confirmation and reports back through
 * onActivityResult. For a new meal the row id goes back to the launcher as "resultmealid". The
 * database is opened in onCreate and onResume and closed in onPause.
 */
package pt.carbo.mobile;

import android.content.Intent;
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
import android.widget.LinearLayout;

import pt.carbo.mobile.dto.AppSettings;
import pt.carbo.mobile.dto.AppUser;
import pt.carbo.mobile.sqlite.CarboDB;

public class EditMealGlicemicActivity extends AppCompatActivity
{
    public static final String EXTRA_MEALID = "extraid";
    public static final String EXTRA_MEALDAY = "extraday";
    public static final String EXTRA_MEALTYPE = "extratype";

    /**
     * Request code that links the AlertGlicActivity result to this screen in onActivityResult.
     */
    private static final int FINISHCODE = 128;

    private CarboDB _db;
    private AppUser _user;

    private LinearLayout _ll_glicinfotypeI;

    private EditText _et_glicemiaalvo;
    private EditText _et_fsi;
    private EditText _et_racioihc;
    private EditText _et_glicepre;
    private EditText _et_glicepos;

    /**
     * -1 marks a meal without a database row; it selects insert or update and hides the post-meal
     * field.
     */
    private long _mealId = -1;
    private long _mealDay;
    private int _mealType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editmealglicemics);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        _user = AppSettings.getAppUser(this);

        _mealId = getIntent().getLongExtra(EXTRA_MEALID, -1);
        _mealDay = getIntent().getLongExtra(EXTRA_MEALDAY, -1);
        _mealType = getIntent().getIntExtra(EXTRA_MEALTYPE, -1);

        _ll_glicinfotypeI = (LinearLayout) findViewById(R.id.ll_glicinfotypeI);
        _et_glicemiaalvo = (EditText) findViewById(R.id.et_glicemiaalvo);
        _et_glicepre = (EditText) findViewById(R.id.et_glicepre);
        _et_racioihc = (EditText) findViewById(R.id.et_racioihc);
        _et_fsi = (EditText) findViewById(R.id.et_fsi);
        _et_glicepos = (EditText) findViewById(R.id.et_glicepos);

        // Type 1 hides the _ll_glicinfotypeI block; separately, save() requires and reads the
        // target, fsi and ratio fields only for type 0 and stores 0 for them otherwise.
        if (_user.getDiabitesType() == AppUser.DIABETS_TYPE_II)
            _ll_glicinfotypeI.setVisibility(View.GONE);
        else
            _ll_glicinfotypeI.setVisibility(View.VISIBLE);

        if(_db == null)
            _db = new CarboDB(this);

        // The post-meal field is shown only for an existing meal; the insert path never stores it.
        if(_mealId == -1)
            _et_glicepos.setVisibility(View.GONE);
        else
        {
            // Reads the row by fixed column position (6 fsi, 7 pre-meal, 8 ratio, 9 target, 10
            // post-meal), so these indices must match the column order of getMealInfoById. A null
            // post-meal column leaves that field empty instead of showing 0.0.
            Cursor info = _db.getMealInfoById(_mealId);
            info.moveToFirst();
            _et_glicemiaalvo.setText(String.valueOf(info.getFloat(9)));
            _et_glicepre.setText(String.valueOf(info.getFloat(7)));
            _et_racioihc.setText(String.valueOf(info.getFloat(8)));
            _et_fsi.setText(String.valueOf(info.getFloat(6)));

            _et_glicepos.setVisibility(View.VISIBLE);
            if(!info.isNull(10))
                _et_glicepos.setText(String.valueOf(info.getFloat(10)));
            info.close();
        }
    }

    /**
     * Mostra uma snackbar a indicar que os valores inseridos não são válidos
     */
    private void showERROR()
    {
        Snackbar snackbar = Snackbar.make(_et_racioihc, R.string.newuser_invalid_values, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    private void save()
    {
        // The pre-meal value is always required; a failed check focuses the field, shows the
        // snackbar and stores nothing.
        if(_et_glicepre.getText().toString().equals(""))
        {
            _et_glicepre.requestFocus();
            showERROR();
        }
        else
        {
            float glicFSI = 0.0f;
            float glicALVO = 0.0f;
            float glicRACIO = 0.0f;

            // Checks run in target, fsi, ratio order and stop at the first empty field, so each
            // attempt reports one field.
            if(_user.getDiabitesType() == AppUser.DIABETS_TYPE_I)
            {
                if (_et_glicemiaalvo.getText().toString().equals(""))
                {
                    _et_glicemiaalvo.requestFocus();
                    showERROR();
                    return;
                }

                if (_et_fsi.getText().toString().equals(""))
                {
                    _et_fsi.requestFocus();
                    showERROR();
                    return;
                }

                if (_et_racioihc.getText().toString().equals(""))
                {
                    _et_racioihc.requestFocus();
                    showERROR();
                    return;
                }

                glicALVO = Float.parseFloat(_et_glicemiaalvo.getText().toString());
                glicFSI = Float.parseFloat(_et_fsi.getText().toString());
                glicRACIO = Float.parseFloat(_et_racioihc.getText().toString());
            }

            float glicPREPRANDIAL = Float.parseFloat(_et_glicepre.getText().toString());

            // Only values strictly below 70 go through the alert: 65 opens AlertGlicActivity,
            // while 70 is saved at once. An empty post-meal field is sent as -1, which the alert
            // screen turns back into null.
            if(glicPREPRANDIAL < 70)
            {
                Intent alert = new Intent(getApplicationContext(), AlertGlicActivity.class);
                alert.putExtra(AlertGlicActivity.EXTRA_MEALID, _mealId);
                alert.putExtra(AlertGlicActivity.EXTRA_MEALDAY, _mealDay);
                alert.putExtra(AlertGlicActivity.EXTRA_MEALTYPE, _mealType);
                alert.putExtra(AlertGlicActivity.EXTRA_GLICPRE, glicPREPRANDIAL);
                alert.putExtra(AlertGlicActivity.EXTRA_GLICALVO, glicALVO);
                alert.putExtra(AlertGlicActivity.EXTRA_GLICFSI, glicFSI);
                alert.putExtra(AlertGlicActivity.EXTRA_GLICRACIO, glicRACIO);
                alert.putExtra(AlertGlicActivity.EXTRA_GLICPOS, _et_glicepos.getText().toString().equals("") ? -1 : Float.parseFloat(_et_glicepos.getText().toString()));
                startActivityForResult(alert, FINISHCODE);
            }
            else
            {
                // Only the insert sets a result carrying the new id; an update finishes without
                // calling setResult.
                if(_mealId == -1)
                {
                    _mealId = _db.insertNewMeal(_mealType, _mealDay, glicPREPRANDIAL, glicALVO, glicFSI, glicRACIO);
                    Intent intent = getIntent();
                    intent.putExtra("resultmealid", _mealId);
                    setResult(RESULT_OK, intent);
                }
                else
                    _db.updateGlicemicInfo(_mealId, glicPREPRANDIAL, glicALVO, glicFSI, glicRACIO, _et_glicepos.getText().toString().equals("") ? null : Float.parseFloat(_et_glicepos.getText().toString()));

                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other outcome, such as leaving the alert with back, keeps this form open with its
        // values for correction.
        if(requestCode == FINISHCODE && resultCode == RESULT_OK)
        {
            // This branch never uses _db, which matters because onActivityResult runs before
            // onResume reopens it.
            if(_mealId == -1)
            {
                // The alert screen inserted the meal and returns its id
                if(data != null)
                    _mealId = data.getLongExtra("resultmealid", _mealId);

                Intent intent = getIntent();
                intent.putExtra("resultmealid", _mealId);
                setResult(RESULT_OK, intent);
            }

            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(_db == null)
            _db = new CarboDB(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Nulling the field after closing is what lets onResume and onCreate know to open a new
        // CarboDB.
        if(_db != null)
        {
            _db.close();
            _db = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.to_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int menuID = item.getItemId();

        // Starts at true so home and save report the item as handled; only other items defer to
        // the superclass.
        boolean result = true;

        switch (menuID)
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.save:
                // Text that is not a number, such as a lone ".", is refused with the same message
                // as an empty field; save() parses every field before it stores or starts anything.
                try {
                    save();
                } catch (NumberFormatException e) {
                    showERROR();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
