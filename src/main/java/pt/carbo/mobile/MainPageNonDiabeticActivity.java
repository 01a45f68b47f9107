/*
 * Shows the home screen for non-diabetic users: a food list with a live text filter instead of the
 * averages and chart. An empty filter lists recent foods and any other text runs a search, and a
 * count label tracks the number of rows either way. Every edit of the filter and every resume
 * calls buildList, which reuses one adapter and swaps in the new cursor. Tapping a row opens
 * FoodDetailsActivity with its id. The database handle is closed in onPause and reopened lazily by
 * buildList, and drawer buttons meant for other users are hidden.
 */
package pt.carbo.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import pt.carbo.mobile.adapters.CursorFoodListAdapter;
import pt.carbo.mobile.dto.AppSettings;
import pt.carbo.mobile.dto.AppUser;
import pt.carbo.mobile.sqlite.CarboDB;

public class MainPageNonDiabeticActivity extends AppCompatActivity {

    private ListView _lv_fodds;
    private CursorFoodListAdapter _adapt;

    private DrawerLayout _mDrawerLayout;
    private ActionBarDrawerToggle  _mDrawerToggle;
    private AppUser _user;
    private TextView _tv_numresults;

    private CarboDB _db;
    /**
     * Starts empty so the first buildList shows the recent-foods list.
     */
    private String _textFilter="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainpage_nondiabetic);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if(Build.VERSION.SDK_INT >= 19) toolbar.setPadding(0,getStatusBarHeight(),0,0);

        ActionBar actBar = getSupportActionBar();
        if (actBar != null) {
            actBar.setDisplayHomeAsUpEnabled(true);
            actBar.setHomeButtonEnabled(true);
        }

        _user= AppSettings.getAppUser(this);

        ((TextView)findViewById(R.id.tv_name)).setText(_user.getName());
        ((TextView)findViewById(R.id.tv_type)).setText(getResources().getIdentifier("userinfo_diabtype_"+_user.getDiabitesType(),"string",getPackageName()));

        _tv_numresults=findViewById(R.id.tv_numresu);

        findViewById(R.id.bt_addMAN).setVisibility(View.GONE);

        // buildList also reopens the handle when it is null, so the list works after onPause has
        // closed it.
        if (_db==null) _db=new CarboDB(this);

        _mDrawerLayout = findViewById(R.id.drawer_layout);
        _lv_fodds=findViewById(R.id.lv_foods);

        _mDrawerToggle = new ActionBarDrawerToggle(
                this,                    /* host Activity */
                _mDrawerLayout,         /* DrawerLayout object */
                R.string.app_name,  /* "open drawer"  description */
                R.string.app_name /* "close drawer" description */
        );

        // Set the drawer toggle as the DrawerListener
        _mDrawerLayout.addDrawerListener(_mDrawerToggle);

        ((EditText)findViewById(R.id.et_filter)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit triggers a fresh query; clearing the field back to "" switches back
                // to the recent-foods list.
                _textFilter = s.toString();
                buildList();
            }
        });

        _lv_fodds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent details=new Intent(getApplicationContext(),FoodDetailsActivity.class);
                // The row id given to the listener is passed unchanged as "extrafoodid" for
                // FoodDetailsActivity to load.
                details.putExtra("extrafoodid",id);
                startActivity(details);
            }
        });

        // These drawer buttons are hidden with GONE, so only About and log-off stay visible.
        findViewById(R.id.btn_search).setVisibility(View.GONE);
        findViewById(R.id.btn_exp).setVisibility(View.GONE);
        findViewById(R.id.btn_expcontag).setVisibility(View.GONE);


        findViewById(R.id.btn_bout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),AboutActivity.class));
            }
        });

        findViewById(R.id.btn_loggoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _user.setIslooged(false);
                AppSettings.updateUser(getApplicationContext(),_user);

                //Go To login Page
                startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                finish();
            }
        });
    }

    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void buildList() {
        if (_db==null) _db=new CarboDB(this);
        _adapt = buildList(this, _db, _textFilter, _tv_numresults, _lv_fodds, _adapt);
    }

    /**
     * Chooses the query from textFilter, e.g. "" calls getFoodsRecenlyToList and "arroz" calls
     * getFoodsToList("arroz"). It writes the row count into the matching format string. The first
     * call creates the adapter and binds it to the list; later calls swap the cursor into the same
     * adapter so the ListView keeps its adapter, which is returned. FoodSearchActivity lists its
     * foods the same way.
     */
    static CursorFoodListAdapter buildList(Activity activity, CarboDB db, String textFilter, TextView tv_numresults, ListView lv_fodds, CursorFoodListAdapter adapt) {
        Cursor aux;

        if (textFilter.equals("")) {
            aux=db.getFoodsRecenlyToList();
            tv_numresults.setText(String.format(activity.getString(R.string.searchfoods_recently),aux.getCount()));
        }
        else {
            aux = db.getFoodsToList(textFilter);
            tv_numresults.setText(String.format(activity.getString(R.string.searchfoods_resultscount),aux.getCount()));
        }

        if (adapt==null) {
            adapt = new CursorFoodListAdapter(activity, aux, true);
            lv_fodds.setAdapter(adapt);
        }
        else  {
            adapt.changeCursor(aux);
            adapt.notifyDataSetChanged();
        }
        return adapt;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (_mDrawerToggle !=null) _mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (_mDrawerToggle !=null) _mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home icon and opens the drawer; anything it declines goes to the
        // superclass.
        return (_mDrawerToggle!=null && _mDrawerToggle.onOptionsItemSelected(item)) ? true : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requeries on every resume; this is also where the first list is built, after onCreate.
        buildList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closed and nulled so the next buildList, from onResume or a filter edit, opens a new
        // handle.
        if (_db!=null) {
            _db.close();
            _db=null;
        }
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) closes the last list cursor that the adapter holds.
        if (_adapt!=null) _adapt.changeCursor(null);
        super.onDestroy();
    }
}
