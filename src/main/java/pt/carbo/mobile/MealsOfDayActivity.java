/*
 * Browses the meals one day at a time. A Calendar cut to midnight holds the viewed day; the date
 * picker and the previous and next buttons change it and call updateDayInfo. updateDayInfo
 * refreshes the date label, hides the next button once the viewed day reaches the current day, and
 * swaps in a new FragmentMealsOfDay built with that day and the current CarboDB. The database is
 * opened in onCreate, closed in onPause and reopened with a fresh fragment in onResume, so each
 * resume hands the fragment an open database.
 */
package pt.carbo.mobile;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;

import java.util.Calendar;

import pt.carbo.mobile.fragments.FragmentMealsOfDay;
import pt.carbo.mobile.sqlite.CarboDB;
import pt.carbo.mobile.utils.MyUtils;

public class MealsOfDayActivity extends AppCompatActivity {

    private Button _bt_date;
    private CarboDB _db;
    /**
     * Day being shown; its time fields stay at midnight because later changes only add days or set
     * the year, month and day.
     */
    private Calendar _daytoView;
    private ImageButton _ib_next;
    /**
     * Start of the current day in milliseconds, fixed when the activity is created; it is the
     * limit beyond which the next button is hidden.
     */
    private long dayMillesseconds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_left2right_in, R.anim.anim_left2right_out);
        setContentView(R.layout.activity_history);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        _ib_next = (ImageButton)findViewById(R.id.ib_next);
        _bt_date = (Button)findViewById(R.id.bt_date);

        _daytoView = Calendar.getInstance();
        _daytoView.set(Calendar.MILLISECOND, 0);
        _daytoView.set(Calendar.SECOND, 0);
        _daytoView.set(Calendar.MINUTE, 0);
        _daytoView.set(Calendar.HOUR_OF_DAY, 0);

        dayMillesseconds = _daytoView.getTimeInMillis();

        // _db is still null on a fresh create, so the first fragment is built here, and the
        // onResume that follows skips its own rebuild because _db is now set.
        if (_db == null) {
            _db = new CarboDB(this);
            updateDayInfo(0);
        }

        _bt_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on the viewed day, with null as the range start and a new
                // MonthAdapter.CalendarDay as the range end; a picked date keeps the midnight time
                // and is shown with a fade.
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment().setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                        _daytoView.set(Calendar.YEAR, year);
                        _daytoView.set(Calendar.MONTH, monthOfYear);
                        _daytoView.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateDayInfo(3);
                    }
                }).setPreselectedDate(_daytoView.get(Calendar.YEAR), _daytoView.get(Calendar.MONTH), _daytoView.get(Calendar.DATE)).setDateRange(null, new MonthAdapter.CalendarDay()).setFirstDayOfWeek(Calendar.SUNDAY);

                 cdp.show(getSupportFragmentManager(), MealsOfDayActivity.class.getName());
            }
        });

        findViewById(R.id.ib_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls over month and year, so one day before the 1st of March is
                // the last day of February.
                _daytoView.add(Calendar.DATE, -1); // subtract 1 day
                updateDayInfo(1);
            }
        });

        _ib_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _daytoView.add(Calendar.DATE, 1); // add 1 day
                updateDayInfo(2);
            }
        });
    }

    // transition: 0 none, 1 slide to the right, 2 slide to the left, 3 fade
    private void updateDayInfo(int transition) {
        // Example: with today at midnight, pressing previous puts the viewed day below
        // dayMillesseconds and next becomes visible; pressing next returns to today, equal to the
        // limit, and next is hidden again.
        _bt_date.setText(MyUtils.getFormtedDate(this, _daytoView.getTime()));
        if (_daytoView.getTimeInMillis() >= dayMillesseconds) {
            _ib_next.setVisibility(View.INVISIBLE);
        } else {
            _ib_next.setVisibility(View.VISIBLE);
        }
        // A new fragment is built for each change instead of the old one being updated, and it
        // gets the CarboDB held here; replace removes the previous day's fragment from fl_day.
        FragmentMealsOfDay dayFragment = new FragmentMealsOfDay();
        dayFragment.setDay(_daytoView.getTimeInMillis());
        dayFragment.setDb(_db);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Codes other than 1, 2 and 3, such as 0, commit with no custom animation.
        switch (transition) {
            case 1:
                ft.setCustomAnimations(R.anim.anim_left2right_in, R.anim.anim_left2right_out);
                break;
            case 2:
                ft.setCustomAnimations(R.anim.anim_right2left_in, R.anim.anim_right2left_out);
                break;
            case 3:
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
        ft.replace(R.id.fl_day, dayFragment).commit();
    }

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
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the day fragment without animation when the configuration changes, keeping the
        // same _daytoView.
        updateDayInfo(0);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        if (_db == null) {
            _db = new CarboDB(this);
            updateDayInfo(0);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Closing and nulling _db here is what makes onResume reopen it and build a new fragment
        // with the new instance.
        if (_db != null) {
            _db.close();
            _db = null;
        }
        super.onPause();
    }
}
