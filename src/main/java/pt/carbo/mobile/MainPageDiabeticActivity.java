/*
 * Shows the signed-in user's home screen. It has a toolbar with a drawer toggle, the user's name
 * and type, a table of averages from getAvgGlic and getAvgGlicByMealType for the last month and
 * for all time, and a seven-day line chart with one series per meal type 0 to 3. One CarboDB
 * handle is shared by buildAvgTable and buildEvoGraph. The handle is opened in onCreate or
 * onResume and closed and nulled in onPause, and the table and chart are rebuilt only when a new
 * handle is opened. Because of this, every return to the screen refreshes them. Drawer buttons
 * start other activities, and log-off clears the login flag and returns to LoginActivity.
 */
package pt.carbo.mobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import pt.carbo.mobile.dto.AppSettings;
import pt.carbo.mobile.dto.AppUser;
import pt.carbo.mobile.dto.Meal;
import pt.carbo.mobile.formaters.DayDiffFormater;
import pt.carbo.mobile.formaters.FloatValuesFormater;
import pt.carbo.mobile.sqlite.CarboDB;

public class MainPageDiabeticActivity extends AppCompatActivity {

    private DrawerLayout _mDrawerLayout;
    private ActionBarDrawerToggle  _mDrawerToggle;
    private TextView _tv_name,_tv_type;

    private TextView _tv_avgGlic1mes,_tv_avgGlic1mespal,_tv_avgGlic1mesal,
            _tv_avgGlic1meslan,_tv_avgGlic1mesjan,_tv_avgGlictotal,_tv_avgGlictotalpal,
            _tv_avgGlictotalal,_tv_avgGlictotallan,_tv_avgGlictotaljan,_tv_lastmonthdates;

    private LineChart _evoGraph;

    private AppUser _user;
    private CarboDB _db;

    /**
     * Midnight of the day the activity was created, the end point of every date range below; it is
     * set only in onCreate, so it is not moved forward on resume.
     */
    private Calendar _today;
    /**
     * 24 * 60 * 60 * 1000; used to turn a millisecond gap into whole days by integer division.
     */
    private final static long DAY_MILISECONDS=86400000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainpage_diabetics);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // On API 19 and above the toolbar is padded down by the status bar height; when the system
        // resource is missing the height is 0 and no padding is added.
        if(Build.VERSION.SDK_INT >= 19) toolbar.setPadding(0,getStatusBarHeight(),0,0);

        ActionBar actBar = getSupportActionBar();
        if (actBar != null) {
            actBar.setDisplayHomeAsUpEnabled(true);
            actBar.setHomeButtonEnabled(true);
        }

        // Truncating to 00:00:00.000 makes all range queries start on a day boundary and lets
        // buildEvoGraph count whole days back from today.
        _today= Calendar.getInstance();
        _today.set(Calendar.HOUR_OF_DAY,0);
        _today.set(Calendar.MINUTE,0);
        _today.set(Calendar.SECOND,0);
        _today.set(Calendar.MILLISECOND,0);

        //configure draw layout
        _mDrawerLayout = findViewById(R.id.drawer_layout);

        //get label screen components
        _tv_name=findViewById(R.id.tv_name);
        _tv_type=findViewById(R.id.tv_type);
        _tv_lastmonthdates=findViewById(R.id.tv_lastmonthdates);
        _tv_avgGlic1mes=findViewById(R.id.tv_avg1mes);
        _tv_avgGlic1mespal=findViewById(R.id.tv_avg1mespalmoco);
        _tv_avgGlic1mesal=findViewById(R.id.tv_avg1mesalmoco);
        _tv_avgGlic1meslan=findViewById(R.id.tv_avg1meslanche);
        _tv_avgGlic1mesjan=findViewById(R.id.tv_avg1mesjantar);
        _tv_avgGlictotal=findViewById(R.id.tv_avgtotal);
        _tv_avgGlictotalpal=findViewById(R.id.tv_avgtotalpalmoco);
        _tv_avgGlictotalal=findViewById(R.id.tv_avgtotalalmoco);
        _tv_avgGlictotallan=findViewById(R.id.tv_avgtotallanche);
        _tv_avgGlictotaljan=findViewById(R.id.tv_avgtotaljantar);

        //get user
        _user= AppSettings.getAppUser(this);

        //fill user information
        _tv_name.setText(_user.getName());
        // The string is found by name from the user's type, e.g. type 0 looks up
        // "userinfo_diabtype_0"; setText(int) treats the result as a string resource id, so such a
        // resource must exist for every type value.
        _tv_type.setText(getResources().getIdentifier("userinfo_diabtype_"+_user.getDiabitesType(),"string",getPackageName()));

        // Both accessibility descriptions use app_name; the toggle drives the home icon and must
        // also be fed lifecycle and menu events below.
        _mDrawerToggle = new ActionBarDrawerToggle(
                this,    /* host Activity */
                _mDrawerLayout,     /* DrawerLayout object */
                R.string.app_name,  /* "open drawer"  description */
                R.string.app_name  /* "close drawer" description */
        );

        // Set the drawer toggle as the DrawerListener
        _mDrawerLayout.addDrawerListener(_mDrawerToggle);

        //create evo graph
        _evoGraph=findViewById(R.id.evograph);
        _evoGraph.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        _evoGraph.getXAxis().setDrawGridLines(false);
        // X values are day indexes 0..6 built in buildEvoGraph, with 6 being today;
        // DayDiffFormater turns those indexes into axis labels.
        _evoGraph.getXAxis().setValueFormatter(new DayDiffFormater());
        _evoGraph.getAxisLeft().setDrawGridLines(false);
        // Pinned at 0 because days without data are plotted as 0 and must sit on the axis.
        _evoGraph.getAxisLeft().setAxisMinimum(0);
        _evoGraph.getAxisLeft().setSpaceBottom(0);
        _evoGraph.getAxisRight().setEnabled(false);
        _evoGraph.getDescription().setEnabled(false);
        _evoGraph.setDrawBorders(false);

        //config button actions
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),FoodSearchActivity.class));
            }
        });

        findViewById(R.id.btn_exp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),ExportActivity.class));
            }
        });

        // Only type 0 users get a working btn_expcontag; for every other type it is set to GONE so
        // it takes no space in the drawer.
        if (_user.getDiabitesType()==AppUser.DIABETS_TYPE_I) {
            findViewById(R.id.btn_expcontag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), ExpContagemActivity.class));
                }
            });
        }
        else
        {
            findViewById(R.id.btn_expcontag).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_bout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),AboutActivity.class));
            }
        });

        findViewById(R.id.btn_loggoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cleared flag is saved before LoginActivity starts, and finish removes this
                // screen so Back cannot return to it.
                _user.setIslooged(false);
                AppSettings.updateUser(getApplicationContext(),_user);

                //Go To login Page
                startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                finish();
            }
        });

        //create DB (Sqlite)
        if (_db==null) {
            _db = new CarboDB(this);
            buildEvoGraph();
            buildAvgTable();
        }
    }

    /**
     * Returns the system status bar height in pixels, or 0 when the resource id lookup fails.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Runs four queries on _db, each cursor closed before the next opens. caux is today minus one
     * month plus one day, e.g. today 15 Mar 00:00 gives 15 Feb and then 16 Feb 00:00. getAvgGlic
     * and getAvgGlicByMealType take the end time first and the start time second; a start of 0
     * selects every stored time for the all-time rows.
     */
    private void buildAvgTable() {
        Cursor avgValues;
        Calendar caux=Calendar.getInstance();
        caux.setTimeInMillis(_today.getTimeInMillis());
        caux.add(Calendar.MONTH,-1);
        caux.add(Calendar.DAY_OF_MONTH,1);

        //avarage of last month
        avgValues=_db.getAvgGlic(_today.getTimeInMillis(),caux.getTimeInMillis());
        // An empty cursor fails moveToFirst, leaving the label with its layout text.
        if (avgValues.moveToFirst()) {
            _tv_avgGlic1mes.setText(String.format(getString(R.string.value_format_float),avgValues.getFloat(0)));
        }
        avgValues.close();

        // Uses the default locale, giving a label such as "(16 Feb - 15 Mar)" for the example
        // above.
        SimpleDateFormat simpleDate=new SimpleDateFormat("d MMM");
        _tv_lastmonthdates.setText("("+simpleDate.format(caux.getTime())+" - "+simpleDate.format(_today.getTime())+")");

        //avarage of last month by mealtype
        avgValues=_db.getAvgGlicByMealType(_today.getTimeInMillis(),caux.getTimeInMillis());
        // Each row holds the average in column 0 and the meal type in column 1. Types 0..3 map to
        // the four labels, any other type is ignored, and a type with no row keeps its previous
        // text.
        while (avgValues.moveToNext()) {
            switch (avgValues.getInt(1)) {
                case Meal.TYPE_PALMOCO:
                    _tv_avgGlic1mespal.setText(String.format(getString(R.string.value_format_float),avgValues.getFloat(0)));
                    break;
                case Meal.TYPE_ALMOCO:
                    _tv_avgGlic1mesal.setText(String.format(getString(R.string.value_format_float),avgValues.getFloat(0)));
                    break;
                case Meal.TYPE_LANCHE:
                    _tv_avgGlic1meslan.setText(String.format(getString(R.string.value_format_float),avgValues.getFloat(0)));
                    break;
                case Meal.TYPE_JANTAR:
                    _tv_avgGlic1mesjan.setText(String.format(getString(R.string.value_format_float),avgValues.getFloat(0)));
                    break;
            }
        }
        avgValues.close();

        //avarage of all time
        avgValues=_db.getAvgGlic(_today.getTimeInMillis(),0);
        if (avgValues.moveToFirst()) {
            _tv_avgGlictotal.setText(String.format(getString(R.string.value_format_float),avgValues.getFloat(0)));
        }
        avgValues.close();

        //get all time by mealtype
        avgValues=_db.getAvgGlicByMealType(_today.getTimeInMillis(),0);
        while (avgValues.moveToNext()) {
            switch (avgValues.getInt(1)) {
                case Meal.TYPE_PALMOCO:
                    _tv_avgGlictotalpal.setText(String.format(getString(R.string.value_format_float),avgValues.getFloat(0)));
                    break;
                case Meal.TYPE_ALMOCO:
                    _tv_avgGlictotalal.setText(String.format(getString(R.string.value_format_float),avgValues.getFloat(0)));
                    break;
                case Meal.TYPE_LANCHE:
                    _tv_avgGlictotallan.setText(String.format(getString(R.string.value_format_float),avgValues.getFloat(0)));
                    break;
                case Meal.TYPE_JANTAR:
                    _tv_avgGlictotaljan.setText(String.format(getString(R.string.value_format_float),avgValues.getFloat(0)));
                    break;
            }
        }
        avgValues.close();
    }

    /**
     * Builds four series of exactly seven points, x = 0..6, where 6 is today and 0 is six days
     * earlier. Each row from getGlic7days gives value (column 0), time (column 1) and meal type
     * (column 2). Days without a row become 0-valued points so every series spans the whole week.
     */
    private void buildEvoGraph() {
        ArrayList<Entry> entriesPalmoco = new ArrayList<>();
        ArrayList<Entry> entriesAlmoco = new ArrayList<>();
        ArrayList<Entry> entriesLanche = new ArrayList<>();
        ArrayList<Entry> entriesJantar = new ArrayList<>();
        // Seven points: today plus the six days before it, matching the start date computed from
        // _7days.
        int MAX_POINTS=7;
        // Per meal type, the next x index not yet filled; gap filling relies on rows arriving in
        // ascending time with at most one row per type and day.
        long lastPalmoco=0,lastAlmoco=0,lastLanche=0,lastJantar=0;
        long diffDay;

        Calendar _7days=Calendar.getInstance();
        _7days.setTimeInMillis(_today.getTimeInMillis());
        _7days.add(Calendar.DAY_OF_MONTH,-6);

        Cursor glic7days=_db.getGlic7days(_today.getTimeInMillis(),_7days.getTimeInMillis());

        while (glic7days.moveToNext()) {
            // Example: a row at 00:00 two days before today gives (2 * 86400000) / 86400000 = 2,
            // so diffDay = 7 - 1 - 2 = 4; a row from today gives 0 and lands at index 6.
            diffDay=MAX_POINTS-1-(_today.getTimeInMillis()-glic7days.getLong(1))/DAY_MILISECONDS;
            switch (glic7days.getInt(2)) {
                case Meal.TYPE_PALMOCO:
                    // Fills the days skipped since the last row with zeros. For example, type 0
                    // rows at indexes 2 and 5 give (0,0),(1,0),(2,v),(3,0),(4,0),(5,v), and the
                    // trailing loop below adds (6,0).
                    while (lastPalmoco<diffDay) {
                        entriesPalmoco.add(new Entry(lastPalmoco++,0));
                    }
                    entriesPalmoco.add(new Entry(diffDay,glic7days.getFloat(0)));
                    lastPalmoco=diffDay+1;
                    break;
                case Meal.TYPE_ALMOCO:
                    while (lastAlmoco<diffDay) {
                        entriesAlmoco.add(new Entry(lastAlmoco++,0));
                    }
                    entriesAlmoco.add(new Entry(diffDay,glic7days.getFloat(0)));
                    lastAlmoco=diffDay+1;
                    break;
                case Meal.TYPE_LANCHE:
                    while (lastLanche<diffDay) {
                        entriesLanche.add(new Entry(lastLanche++,0));
                    }
                    entriesLanche.add(new Entry(diffDay,glic7days.getFloat(0)));
                    lastLanche=diffDay+1;
                    break;
                case Meal.TYPE_JANTAR:
                    while (lastJantar<diffDay) {
                        entriesJantar.add(new Entry(lastJantar++,0));
                    }
                    entriesJantar.add(new Entry(diffDay,glic7days.getFloat(0)));
                    lastJantar=diffDay+1;
                    break;
            }
        }
        glic7days.close();
        // Pads every series with zeros up to index 6, so a type with no rows at all still gets
        // seven points.
        while (lastPalmoco<MAX_POINTS) {
            entriesPalmoco.add(new Entry(lastPalmoco++,0));
        }
        while (lastAlmoco<MAX_POINTS) {
            entriesAlmoco.add(new Entry(lastAlmoco++,0));
        }
        while (lastLanche<MAX_POINTS) {
            entriesLanche.add(new Entry(lastLanche++,0));
        }
        while (lastJantar<MAX_POINTS) {
            entriesJantar.add(new Entry(lastJantar++,0));
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        LineDataSet linedataset=null;
        int color=0;

        // Datasets are added in the order of Meal.TYPES; each case picks the series, its label and
        // its colour, and any type outside 0..3 leaves linedataset null and is skipped.
        for (int mealType:Meal.TYPES) {
            linedataset=null;
            color=0;
            switch (mealType) {
                case Meal.TYPE_PALMOCO:
                    linedataset = new LineDataSet(entriesPalmoco, getString(R.string.mealtype_palmoco));
                    color= ContextCompat.getColor(this,R.color.chart_color_1);
                    break;
                case Meal.TYPE_ALMOCO:
                    linedataset = new LineDataSet(entriesAlmoco, getString(R.string.mealtype_almoco));
                    color= ContextCompat.getColor(this,R.color.chart_color_2);
                    break;
                case Meal.TYPE_LANCHE:
                    linedataset = new LineDataSet(entriesLanche, getString(R.string.mealtype_lanche));
                    color= ContextCompat.getColor(this,R.color.chart_color_3);
                    break;
                case Meal.TYPE_JANTAR:
                    linedataset = new LineDataSet(entriesJantar, getString(R.string.mealtype_jantar));
                    color= ContextCompat.getColor(this,R.color.chart_color_4);
                    break;
            }
            if (linedataset!=null) {
                // One colour per type is used for line, circles, value text and fill so each meal
                // type reads as a single colour.
                linedataset.setColor(color);
                linedataset.setCircleColor(color);
                linedataset.setValueTextColor(color);
                linedataset.setFillColor(color);
                linedataset.setValueFormatter(new FloatValuesFormater());
                linedataset.setValueTextSize(10);
                linedataset.setValueTypeface(Typeface.DEFAULT_BOLD);
                linedataset.setDrawValues(true);
                linedataset.setDrawFilled(true);
                linedataset.setDrawHighlightIndicators(false);
                dataSets.add(linedataset);
            }
        }
        LineData data = new LineData(dataSets);

        _evoGraph.setData(data);
        // The chart is animated vertically over 1000 ms each time the data is rebuilt.
        _evoGraph.animateY(1000);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle indicator with the drawer's open or closed state after the state is
        // restored.
        if (_mDrawerToggle !=null) _mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (_mDrawerToggle !=null) _mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.homepage,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled=true;
        // The toggle gets first chance so the home icon opens the drawer. Only when it declines is
        // menudiary handled here, and any other item goes to the superclass.
        if (_mDrawerToggle==null || !_mDrawerToggle.onOptionsItemSelected(item)) {
            int menuID=item.getItemId();
            switch (menuID) {
                case R.id.menudiary:
                    startActivity(new Intent(getApplicationContext(),MealsOfDayActivity.class));
                    break;
                default:
                    handled=super.onOptionsItemSelected(item);
                    break;
            }
        }
        return handled;
    }

    @Override
    protected void onResume() {
        // _db is null only after onPause, so returning from another activity reopens the database
        // and refreshes the chart and table.
        if (_db==null) {
            _db = new CarboDB(this);
            buildEvoGraph();
            buildAvgTable();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Closing and nulling the handle here is what triggers the rebuild in the next onResume.
        if (_db!=null) {
            _db.close();
            _db=null;
        }
        super.onPause();
    }
}
