package pt.carbo.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ListView;

import com.opencsv.CSVReader;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import pt.carbo.mobile.dto.AppUser;
import pt.carbo.mobile.dto.Meal;
import pt.carbo.mobile.sqlite.CarboDB;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CarboDB db = Screens.db();

    private Activity exportScreen(int userType) {
        Screens.storeUser(userType, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = Screens.start();
        Screens.click(home, R.id.btn_exp);
        return Screens.follow(home);
    }

    private static List<String[]> read(File csv) throws Exception {
        try (CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(csv), StandardCharsets.UTF_8))) {
            return reader.readAll();
        }
    }

    @Test
    public void exportWritesOneRowPerFoodOfTheMealsInRangeIntoTheChosenFolder() throws Exception {
        Screens.breakfastWithFoods();
        db.insertNewMeal(Meal.TYPE_ALMOCO, Screens.today(), 100, 100, 30, 10);
        db.insertNewMeal(Meal.TYPE_JANTAR, Screens.daysAgo(40), 300, 100, 30, 10);
        File folder = new File(Environment.getExternalStorageDirectory(), "diario");
        assertTrue(folder.mkdirs());

        Activity export = exportScreen(AppUser.DIABETS_TYPE_I);
        assertEquals(View.GONE, export.findViewById(R.id.ll_permsmsg).getVisibility());
        Screens.click(export, R.id.bt_fileloc);
        Activity chooser = Screens.follow(export);
        assertTrue(chooser instanceof DirectoryChooserActivity);
        ListView folders = chooser.findViewById(net.rdrei.android.dirchooser.R.id.directoryList);
        folders.performItemClick(null, 0, 0);
        Screens.click(chooser, net.rdrei.android.dirchooser.R.id.btnConfirm);
        Screens.returnResult(chooser, export);
        assertEquals(folder.getAbsolutePath() + "/carbodata.csv", Screens.text(export, R.id.bt_fileloc));

        Screens.menu(export, R.id.menuexport);

        assertEquals(app.getString(R.string.export_success), Screens.snackbar(export));
        List<String[]> rows = read(new File(folder, "carbodata.csv"));
        assertArrayEquals(app.getResources().getStringArray(R.array.export_headers), rows.get(0));
        assertEquals("two foods and a meal without any; the old dinner is out of range", 4, rows.size());
        String day = new SimpleDateFormat("yyyy-MM-dd").format(Screens.today());
        Calendar today = Calendar.getInstance();
        Cursor avg = db.getAvgGlicPreByMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
        avg.moveToFirst();
        String month = new SimpleDateFormat("MMM yyyy").format(Screens.today());
        // insulin: (180 - 120) / 30 + 60 g / 10
        assertArrayEquals(new String[]{day, "Pequeno-almoço", "180.0", "", "8.0", "Registo manual de HC", "", "", "", month, avg.getFloat(0) + ""}, rows.get(1));
        assertArrayEquals(new String[]{day, "Pequeno-almoço", "180.0", "", "8.0", "Arroz branco cozido", "150.0 g", "42.3", "195.0", month, avg.getFloat(0) + ""}, rows.get(2));
        assertArrayEquals(new String[]{day, "Almoço", "100.0", "", "0.0", "", "", "", "", month, avg.getFloat(0) + ""}, rows.get(3));

        Screens.click(export, R.id.bt_dhini);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(Screens.daysAgo(45));
        Screens.pickDate(export, ExportActivity.class.getName(), start);
        Screens.menu(export, R.id.menuexport);
        assertEquals(5, read(new File(folder, "carbodata.csv")).size());
    }

    @Test
    public void typeIIExportHasNoInsulinColumn() throws Exception {
        db.insertNewMeal(Meal.TYPE_LANCHE, Screens.today(), 90, 0, 0, 0);
        Activity milk = Screens.foodDetails("Leite meio-gordo", Meal.TYPE_LANCHE);
        Screens.type(milk, R.id.et_quant, "250");
        ((android.widget.Spinner) milk.findViewById(R.id.sp_quanttype)).setSelection(1);
        Screens.menu(milk, R.id.save);
        Activity export = exportScreen(AppUser.DIABETS_TYPE_II);
        Screens.menu(export, R.id.menuexport);

        List<String[]> rows = read(new File(Environment.getExternalStorageDirectory(), "carbodata.csv"));
        assertArrayEquals(app.getResources().getStringArray(R.array.export_headers_typeII), rows.get(0));
        assertEquals(10, rows.get(1).length);
        assertEquals("Lanche", rows.get(1)[1]);
        assertEquals("the food, where type I has the insulin", "Leite meio-gordo", rows.get(1)[4]);
        assertEquals("250.0 ml", rows.get(1)[5]);
        assertEquals("12.0", rows.get(1)[6]);
    }

    @Test
    public void eachRowCarriesItsOwnMonthsAverage() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        Calendar march = Calendar.getInstance(), april = Calendar.getInstance();
        march.clear();
        march.set(year, Calendar.MARCH, 3);
        april.clear();
        april.set(year, Calendar.APRIL, 10);
        db.insertNewMeal(Meal.TYPE_JANTAR, march.getTimeInMillis(), 250, 120, 30, 10);
        db.insertNewMeal(Meal.TYPE_PALMOCO, april.getTimeInMillis(), 160, 120, 30, 10);
        db.insertNewMeal(Meal.TYPE_ALMOCO, april.getTimeInMillis(), 120, 120, 30, 10);

        Activity export = exportScreen(AppUser.DIABETS_TYPE_I);
        Screens.click(export, R.id.bt_dhfim);
        Screens.pickDate(export, ExportActivity.class.getName(), april);
        Screens.click(export, R.id.bt_dhini);
        Screens.pickDate(export, ExportActivity.class.getName(), march);
        Screens.menu(export, R.id.menuexport);

        List<String[]> rows = read(new File(Environment.getExternalStorageDirectory(), "carbodata.csv"));
        assertEquals(4, rows.size());
        assertEquals("250.0", rows.get(1)[10]);
        assertEquals("April's meals alone, not March's too", "140.0", rows.get(2)[10]);
        assertEquals("140.0", rows.get(3)[10]);
    }

    @Test
    public void exportNeedsATickedMealTypeAMealInRangeAndThePermission() {
        Activity export = exportScreen(AppUser.DIABETS_TYPE_I);
        File csv = new File(Environment.getExternalStorageDirectory(), "carbodata.csv");
        Screens.menu(export, R.id.menuexport);
        assertEquals(app.getString(R.string.export_nodatafound), Screens.snackbar(export));
        assertFalse(csv.exists());

        db.insertNewMeal(Meal.TYPE_PALMOCO, Screens.today(), 90, 100, 30, 10);
        for (int box : new int[]{R.id.cb_palmoco, R.id.cb_almoco, R.id.cb_lanche, R.id.cb_jantar})
            ((AppCompatCheckBox) export.findViewById(box)).setChecked(false);
        Screens.menu(export, R.id.menuexport);
        assertEquals(app.getString(R.string.export_no_meal_selected), Screens.snackbar(export));
        assertFalse(csv.exists());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity denied = Screens.open(new Intent(app, ExportActivity.class));
        assertEquals(View.VISIBLE, denied.findViewById(R.id.ll_permsmsg).getVisibility());
        Screens.click(denied, R.id.bt_callperms);
        Intent settings = shadowOf(denied).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:pt.carbo.mobile", settings.getDataString());
    }

    @Test
    public void carbCountingPageExplainsTheDoseFormulaToTypeIUsers() {
        Screens.storeUser(AppUser.DIABETS_TYPE_I, true);
        Activity home = Screens.start();
        Screens.click(home, R.id.btn_expcontag);
        Activity page = Screens.follow(home);
        assertTrue(Screens.text(page, R.id.tv_contagem).contains("/ FSI + HC / rácio"));
        Screens.menu(page, android.R.id.home);
        assertTrue(page.isFinishing());

        Screens.storeUser(AppUser.DIABETS_TYPE_II, true);
        assertEquals(View.GONE, Screens.start().findViewById(R.id.btn_expcontag).getVisibility());
    }
}
