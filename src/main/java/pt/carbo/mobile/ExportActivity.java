/*
 * Lets the user pick a date range, a set of meal types and a folder, then writes the matching
 * meals from CarboDB to a CSV file. onCreate sets the default range (the last month up to today's
 * midnight), checks the storage-write permission and attaches pickers to the buttons. The
 * directory chooser and the app settings screen report back through onActivityResult, and
 * permission prompts through onRequestPermissionsResult. The menu's export item runs exportData,
 * which reads _dhIni, _dhFim, _csvLoc and the checkboxes and writes one CSV row per food of each
 * meal. The database is opened in onCreate and closed in onDestroy.
 */
package pt.carbo.mobile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

import pt.carbo.mobile.dto.AppSettings;
import pt.carbo.mobile.dto.AppUser;
import pt.carbo.mobile.dto.Meal;
import pt.carbo.mobile.sqlite.CarboDB;
import pt.carbo.mobile.utils.MyLogger;
import pt.carbo.mobile.utils.MyUtils;

public class ExportActivity extends AppCompatActivity {

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell which request
     * a result belongs to; each must differ from the others.
     */
    private static int REQUEST_PERMISSION = 343;
    private static int REQUEST_DIRECTORY = 342;
    private static int REQUEST_APP_SETTINGS = 344;

    //==============================================================================================
    // widgets & stuff
    //==============================================================================================
    private Button _bt_dhini;
    private Button _bt_dhfim;
    private Button _bt_fileloc;
    private AppCompatCheckBox _cb_palmoco;
    private AppCompatCheckBox _cb_almoco;
    private AppCompatCheckBox _cb_lanche;
    private AppCompatCheckBox _cb_jantar;
    /**
     * Panel explaining that storage permission is missing; its visibility is switched by the
     * permission check and the permission-result callback.
     */
    private LinearLayout _ll_permsmsg;


    /**
     * Bounds of the export range as epoch-millisecond calendars; the date listeners keep the start
     * no later than the end.
     */
    private Calendar _dhIni;
    private Calendar _dhFim;

    /**
     * Folder the CSV is written to, starting at external storage and replaced by the directory
     * chooser's result; the file name inside it never changes.
     */
    private File _csvLoc;
    private String _csvFileName="carbodata.csv";

    /**
     * Opened in onCreate, used by exportData for every query, closed and nulled in onDestroy.
     */
    private CarboDB _db;
    private AppUser _user;

//==================================================================================================
// Activity Callbacks
//==================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // inflate widgets
        _bt_dhini=(Button) findViewById(R.id.bt_dhini);
        _bt_dhfim=(Button) findViewById(R.id.bt_dhfim);
        _bt_fileloc=(Button) findViewById(R.id.bt_fileloc);
        _cb_palmoco=(AppCompatCheckBox) findViewById(R.id.cb_palmoco);
        _cb_almoco=(AppCompatCheckBox) findViewById(R.id.cb_almoco);
        _cb_lanche=(AppCompatCheckBox) findViewById(R.id.cb_lanche);
        _cb_jantar=(AppCompatCheckBox) findViewById(R.id.cb_jantar);
        _ll_permsmsg=(LinearLayout) findViewById(R.id.ll_permsmsg);

        // init variables
        _dhFim =  Calendar.getInstance();
        // Truncates "now" to midnight, so at 10:42 on 15 March the end becomes 15 March
        // 00:00:00.000.
        _dhFim.set(Calendar.HOUR_OF_DAY,00);
        _dhFim.set(Calendar.MINUTE,00);
        _dhFim.set(Calendar.SECOND,0);
        _dhFim.set(Calendar.MILLISECOND,0);

        _dhIni =  Calendar.getInstance();
        // The start copies the end's midnight and goes back one calendar month: 15 March gives 15
        // February, and 31 March gives the last day of February, because Calendar clamps the day.
        _dhIni.setTimeInMillis(_dhFim.getTimeInMillis());
        _dhIni.add(Calendar.MONTH,-1);

        updateTimes();

        // Runs before the user can export, so on API 23+ the permission prompt shows as soon as
        // the screen opens.
        chekPermissionsIfNedded();

        _user= AppSettings.getAppUser(this);
        _csvLoc=Environment.getExternalStorageDirectory();
        // The button shows the full target path, folder plus file name, and is updated again when
        // a new folder is chosen.
        _bt_fileloc.setText(_csvLoc.getAbsolutePath()+"/"+_csvFileName);

        _bt_dhini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                            @Override
                            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                                // Only year, month and day change, so the time stays at the
                                // midnight set in onCreate.
                                _dhIni.set(Calendar.YEAR,year);
                                _dhIni.set(Calendar.MONTH,monthOfYear);
                                _dhIni.set(Calendar.DATE,dayOfMonth);
                                updateTimes();
                            }
                        });
                cdp.setPreselectedDate(_dhIni.get(Calendar.YEAR),_dhIni.get(Calendar.MONTH),_dhIni.get(Calendar.DATE));
                // The end date is the latest day the start picker offers, so a start chosen here
                // can never pass the end.
                cdp.setDateRange(null,new MonthAdapter.CalendarDay(_dhFim.getTimeInMillis()));
                cdp.setFirstDayOfWeek(Calendar.SUNDAY);
                cdp.show(getSupportFragmentManager(), ExportActivity.class.getName());
            }
        });

        _bt_dhfim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                            @Override
                            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                                // As with the start, only the date fields change and the midnight
                                // time is kept.
                                _dhFim.set(Calendar.YEAR,year);
                                _dhFim.set(Calendar.MONTH,monthOfYear);
                                _dhFim.set(Calendar.DATE,dayOfMonth);

                                // keep the start date no later than the end date
                                if(_dhFim.getTimeInMillis() <= _dhIni.getTimeInMillis())
                                    _dhIni.setTimeInMillis(_dhFim.getTimeInMillis());
                                updateTimes();
                            }
                        });
                cdp.setPreselectedDate(_dhFim.get(Calendar.YEAR),_dhFim.get(Calendar.MONTH),_dhFim.get(Calendar.DATE));

                // The end picker's upper bound is a default-constructed CalendarDay; there is no
                // lower bound, which is why the listener above pulls the start back when needed
                // (end 5 March, start 10 March: the start becomes 5 March).
                cdp.setDateRange(null,new MonthAdapter.CalendarDay());
                cdp.setFirstDayOfWeek(Calendar.SUNDAY);
                cdp.show(getSupportFragmentManager(), ExportActivity.class.getName());
            }
        });


        _bt_fileloc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens at the current folder and may create a new folder; its answer
                // arrives in onActivityResult under REQUEST_DIRECTORY.
                final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                        .newDirectoryName("CarboCSV")
                        .allowNewDirectoryNameModification(true)
                        .allowReadOnlyDirectory(true)
                        .initialDirectory(_csvLoc.getAbsolutePath())
                        .build();
                Intent chooserIntent = new Intent(getApplicationContext(), DirectoryChooserActivity.class);

                chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);

                startActivityForResult(chooserIntent, REQUEST_DIRECTORY);
            }
        });

        // The database is created only once per activity instance.
        if(_db==null)
            _db=new CarboDB(this);


        findViewById(R.id.bt_callperms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's system settings page so the user can grant storage permission;
                // on return, REQUEST_APP_SETTINGS triggers a new permission check.
                Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" +getPackageName()));
                startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
            }
        });
    }

    /**
     * On API 23+, asks for storage-write permission if it is missing, or hides the warning panel
     * if it is granted. Below API 23 it changes nothing.
     */
    private void chekPermissionsIfNedded() {
        if (Build.VERSION.SDK_INT >= 23) {
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE )!= PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE },REQUEST_PERMISSION);
            }else{
                _ll_permsmsg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial shows the warning panel and a grant hides it.
        if(requestCode==REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                _ll_permsmsg.setVisibility(View.VISIBLE);
            } else if (grantResults.length > 0) {
                _ll_permsmsg.setVisibility(View.GONE);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==REQUEST_DIRECTORY){
            if(resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                // Replaces the folder only when a directory was actually chosen; a cancelled
                // chooser keeps the previous location.
                _csvLoc = new File(data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
                _bt_fileloc.setText(_csvLoc.getAbsolutePath()+"/"+_csvFileName);
            }
        }else if(requestCode==REQUEST_APP_SETTINGS){
            // Checks the permission again, since the user may have granted it on the settings
            // page.
            chekPermissionsIfNedded();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateTimes(){
        // Shows both range bounds on their buttons; it is called after every change to _dhIni or
        // _dhFim.
        _bt_dhini.setText(MyUtils.getFormtedDate(this,_dhIni.getTime()));
        _bt_dhfim.setText(MyUtils.getFormtedDate(this,_dhFim.getTime()));
    }

//==================================================================================================
// Data Methods
//==================================================================================================

    private void exportData() {
        // Without permission, the export only requests it and returns; the user has to run export
        // again once the permission is granted.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE )!= PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE },REQUEST_PERMISSION);
        }else{
            // Builds a comma list of the checked meal-type codes; with the first and third boxes
            // checked it becomes "0,2,", and the trailing comma is dropped before the query,
            // giving "0,2".
            String mealTypes="";
            if(_cb_palmoco.isChecked())
                mealTypes+="0,";
            if(_cb_almoco.isChecked())
                mealTypes+="1,";
            if(_cb_lanche.isChecked())
                mealTypes+="2,";
            if(_cb_jantar.isChecked())
                mealTypes+="3,";

            // With no box checked, nothing is queried and only a message is shown.
            if(mealTypes.equals("")) {
                Snackbar snackbar = Snackbar.make(_cb_palmoco, R.string.export_no_meal_selected, Snackbar.LENGTH_LONG);

                snackbar.show();
            }else{
                // meal types without the trailing comma
                Cursor mealsExport = _db.gewtMealsToExport(_dhIni.getTimeInMillis(), _dhFim.getTimeInMillis(), mealTypes.substring(0, mealTypes.length() - 1));
                try {
                    // No file is created or overwritten when the query finds no meals.
                    if(mealsExport.getCount()>0) {
                        final File csvFile=new File(_csvLoc, _csvFileName);
                        // FileOutputStream without append truncates any earlier carbodata.csv in
                        // the folder, so each export replaces the previous file.
                        CSVWriter  csvWriter = new CSVWriter(new OutputStreamWriter(new FileOutputStream(csvFile),"UTF-8"));

                        // diabetes type 0 is type I
                        if(_user.getDiabitesType()==AppUser.DIABETS_TYPE_I)
                            csvWriter.writeNext(getResources().getStringArray(R.array.export_headers));
                        else
                            csvWriter.writeNext(getResources().getStringArray(R.array.export_headers_typeII));

                        // State carried across rows: the year and month of the previous meal, that
                        // month's label and average, and the last computed insul value; -1 marks
                        // "not yet set".
                        int  lastMealMonth=-1;
                        int  lastMealYear=-1;
                        float avgGlicPreMonth=-1;
                        float insul=-1;
                        String formatedMonth="";

                        while(mealsExport.moveToNext()) {
                            if(_user.getDiabitesType()==AppUser.DIABETS_TYPE_I) {
                                // insul is computed only for diabetes type 0 and only appears in
                                // those rows; for other types it stays -1 and is never written.
                                insul = Meal.calculateInsul(mealsExport.getFloat(7), mealsExport.getFloat(9), mealsExport.getFloat(6), mealsExport.getFloat(8), mealsExport.getFloat(4));
                            }

                            // new month: refresh the month label and its average
                            if(mealsExport.getInt(11)!=lastMealYear || mealsExport.getInt(12)!=lastMealMonth){
                                // The label and average are refreshed only when year or month
                                // differs from the previous row, so rows for Jan, Jan, Feb make
                                // two average queries.
                                lastMealYear=mealsExport.getInt(11);
                                lastMealMonth=mealsExport.getInt(12);
                                formatedMonth=formateMonth(mealsExport.getLong(2));

                                Cursor avg=_db.getAvgGlicPreByMonth(lastMealYear,lastMealMonth);
                                // Assumes the average query returns a row; its first column is
                                // written on every row of that month.
                                avg.moveToFirst();
                                avgGlicPreMonth=avg.getFloat(0);
                                avg.close();
                            }


                            // Each meal's foods are read with a separate query keyed by the meal's
                            // column 0.
                            Cursor foddsOfMeal = _db.getFoodsOfMeal(mealsExport.getLong(0));
                            // A meal with no foods still gets exactly one row, with the four food
                            // cells left empty.
                            if(foddsOfMeal.getCount()==0)
                                if(_user.getDiabitesType()==AppUser.DIABETS_TYPE_I)
                                    csvWriter.writeNext(new String[]{formateDate(mealsExport.getLong(2)), mealType(mealsExport.getInt(1)), mealsExport.getFloat(7)+"", mealsExport.isNull(10)? "":mealsExport.getFloat(10)+"",insul+"","","","","", formatedMonth, avgGlicPreMonth+""});
                                else
                                    csvWriter.writeNext(new String[]{formateDate(mealsExport.getLong(2)), mealType(mealsExport.getInt(1)), mealsExport.getFloat(7)+"", mealsExport.isNull(10)? "":mealsExport.getFloat(10)+"", "","","","", formatedMonth, avgGlicPreMonth+""});
                            else
                                while(foddsOfMeal.moveToNext()){
                                    // Each food fills four cells: a name, a quantity with its
                                    // unit, and two numeric columns; a manual entry fills only the
                                    // first cell with a fixed title.
                                    String[] foodInfo;
                                    if(foddsOfMeal.isNull(4)){// manual entry
                                        foodInfo=new String[]{getString(R.string.title_activity_addmanual),"","",""};
                                    }else {
                                        foodInfo = new String[]{foddsOfMeal.getString(4), getQuantStr(foddsOfMeal.getFloat(3), foddsOfMeal.getInt(2)), foddsOfMeal.getFloat(1) + "", foddsOfMeal.getFloat(7) + ""};
                                    }

                                    // Type 0 rows have eleven cells with insul in the fifth; other
                                    // rows have ten, matching the two header arrays written above.
                                    if(_user.getDiabitesType()==AppUser.DIABETS_TYPE_I)
                                        csvWriter.writeNext(new String[]{formateDate(mealsExport.getLong(2)), mealType(mealsExport.getInt(1)), mealsExport.getFloat(7)+"", mealsExport.isNull(10)? "":mealsExport.getFloat(10)+"",insul+"", foodInfo[0],foodInfo[1],foodInfo[2],foodInfo[3], formatedMonth, avgGlicPreMonth+""});
                                    else
                                        csvWriter.writeNext(new String[]{formateDate(mealsExport.getLong(2)), mealType(mealsExport.getInt(1)), mealsExport.getFloat(7)+"", mealsExport.isNull(10)? "":mealsExport.getFloat(10)+"", foodInfo[0],foodInfo[1],foodInfo[2],foodInfo[3], formatedMonth, avgGlicPreMonth+""});
                                }
                            // Closed after every meal, whether or not it had foods.
                            foddsOfMeal.close();
                        }
                        // Closing the writer flushes and closes the underlying file stream, so the
                        // file is complete before the success message offers to open it.
                        csvWriter.close();

                        mealsExport.close();

                        Snackbar snackbar = Snackbar.make(_cb_palmoco, R.string.export_success, Snackbar.LENGTH_LONG)
                                .setAction(R.string.action_open, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Uri uri = Uri.fromFile(csvFile);
                                        Intent csvIntent = new Intent(Intent.ACTION_VIEW);
                                        csvIntent.setDataAndType(uri, "text/csv");
                                        startActivity(Intent.createChooser(csvIntent, getString(R.string.action_open)));
                                    }
                                });

                        snackbar.show();
                    }else{
                        mealsExport.close();
                        Snackbar snackbar = Snackbar.make(_cb_palmoco, R.string.export_nodatafound, Snackbar.LENGTH_LONG);

                        snackbar.show();
                    }

                } catch (IOException e) {
                    // A failed write is logged and reported to the user.
                    MyLogger.log_e("ExportActivity","IOException: "+e.getMessage());
                    mealsExport.close();
                    Snackbar.make(_cb_palmoco, R.string.export_error, Snackbar.LENGTH_LONG).show();
                }

            }

        }
    }

    /**
     * Appends a unit suffix to the quantity by type: 0 grams, 1 units, 2 measures, 3 millilitres;
     * 150.0 with type 0 gives "150.0" plus the gram suffix. Any other type returns an empty string.
     */
    private String getQuantStr(float quant,int type){
        String quantStr="";
        switch (type){
            case Meal.QUANT_TYPE_G://Gramas
                quantStr=quant+getString(R.string.foodinfo_gramas_sufix);
                break;
            case Meal.QUANT_TYPE_UNIDADE://Unidades
                quantStr=quant+getString(R.string.foodinfo_unity_sufix);
                break;
            case Meal.QUANT_TYPE_MEDIDA://Medidas
                quantStr=quant+getString(R.string.foodinfo_measure_sufix);
                break;
            case Meal.QUANT_TYPE_ML://Mililitros
                quantStr=quant+getString(R.string.foodinfo_ml_sufix);
                break;

        }

        return quantStr;

    }

    /**
     * Maps the codes 0 to 3 used in the checkbox filter to their display names; any other code
     * gives an empty string.
     */
    private String mealType(int type){
        switch (type){
            case Meal.TYPE_PALMOCO: return getString(R.string.mealtype_palmoco);
            case Meal.TYPE_ALMOCO: return getString(R.string.mealtype_almoco);
            case Meal.TYPE_LANCHE: return getString(R.string.mealtype_lanche);
            case Meal.TYPE_JANTAR: return getString(R.string.mealtype_jantar);
        }

        return "";
    }

    private String formateDate(long timeMS){
        // Formats with the device's default time zone, so the written day follows the device's
        // time zone.
        SimpleDateFormat simpleDate= new SimpleDateFormat("yyyy-MM-dd");

        return simpleDate.format(new Date(timeMS));
    }


    private String formateMonth(long timeMS){
        // The month abbreviation follows the device's default locale, for example a label like
        // "Mar 2024" in English.
        SimpleDateFormat simpleDate= new SimpleDateFormat("MMM yyyy");

        return simpleDate.format(new Date(timeMS));
    }

//==================================================================================================

    @Override
    protected void onDestroy() {
        // The null check and reset make this safe if it runs twice.
        if(_db!=null) {
            _db.close();
            _db=null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean handled = true;
        int menuID = item.getItemId();
        switch (menuID) {
            // Up navigation behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            // The export runs when the menu item is tapped; there is no export button in the
            // layout itself.
            case R.id.menuexport:
                exportData();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.export, menu);
        // The menu from R.menu.export provides the menuexport item handled in
        // onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

}
