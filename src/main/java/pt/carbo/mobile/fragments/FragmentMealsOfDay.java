package pt.carbo.mobile.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

import pt.carbo.mobile.R;
import pt.carbo.mobile.dto.Meal;
import pt.carbo.mobile.sqlite.CarboDB;

/**
 * Fragment with the information (carbohydrates, calories, insulin) of the meals of a day.
 */
public class FragmentMealsOfDay extends Fragment {
    private PieChart _pieChart;
    /**
     * -1 until setDay is called; setDay and setDb must both run before onCreateView, because _db
     * is used there without a null check.
     */
    private long _day = -1;

    public CarboDB _db;


    public void setDay(long day) {
        this._day = day;
    }
    public void setDb(CarboDB db) {
        this._db = db;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day, container, false);

        //charts configuration
        _pieChart = (PieChart) view.findViewById(R.id.pc_chart);
        _pieChart.getDescription().setEnabled(false);
        _pieChart.setDrawHoleEnabled(true);
        _pieChart.setHoleRadius(45f);
        // The transparent circle is 48, slightly wider than the 45 hole, so it shows as a ring
        // around the hole.
        _pieChart.setTransparentCircleRadius(44f+ 4f); //transparent
        _pieChart.setRotationAngle(0);
        _pieChart.setDrawEntryLabels(true);
        _pieChart.setEntryLabelColor(Color.WHITE);
        _pieChart.setEntryLabelTextSize(10f);
        _pieChart.setCenterTextSize(14f);
        _pieChart.getLegend().setEnabled(false);

        //retrieve the data of the meals of the day
        Cursor meals = _db.getMealsOfDay(_day);

        //array with the carbohydrate information of the meals (initially -1 means no meal for that type of meal)
        float[] hcMeals = new float[]{-1f, -1f,-1f ,-1f};

        int countFodds = 0; //counter of the number of foods picked

        //showing the meal information on the screen and getting the carbohydrate information
        while(meals.moveToNext()){
            FragmentMealInfo mealInfoFragment = new FragmentMealInfo();

            mealInfoFragment.setDay(_day);
            mealInfoFragment.setDb(_db);
            mealInfoFragment.setIdMeal(meals.getLong(0));
            mealInfoFragment.setMealType(meals.getInt(1));
            mealInfoFragment.setHCCount(meals.getFloat(4));
            mealInfoFragment.setCalCount(meals.getFloat(5));

            //calculate the values of the insulin of the meal
            float insul = Meal.calculateInsul(meals.getFloat(7), meals.getFloat(9), meals.getFloat(6), meals.getFloat(8), meals.getFloat(4));
            // Insulin is computed here from columns 4, 6, 7, 8 and 9 instead of being read from
            // the cursor.
            mealInfoFragment.setInsulCount(insul);

            //replace the divs of the meal information on the screen (one exists for each type of meal)
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // The container is chosen by meal type; a type outside 0..3 gets no container and its
            // fragment is never shown.
            switch (meals.getInt(1)){
                case Meal.TYPE_PALMOCO:
                    ft.replace(R.id.fl_palmoco, mealInfoFragment).commit();
                    break;
                case Meal.TYPE_ALMOCO:
                    ft.replace(R.id.fl_almoco, mealInfoFragment).commit();
                    break;
                case Meal.TYPE_LANCHE:
                    ft.replace(R.id.fl_lanche, mealInfoFragment).commit();
                    break;
                case Meal.TYPE_JANTAR:
                    ft.replace(R.id.fl_jantar, mealInfoFragment).commit();
                    break;
            }

            // Meal type indexes hcMeals directly, so it must be 0..3; any other value throws
            // ArrayIndexOutOfBoundsException after the switch above silently skipped it.
            hcMeals[meals.getInt(1)] = meals.getFloat(4); //update the CH information of each meal to the respective position in the array
            // Column 3 is added up per meal, but the total is not used later in this method.
            countFodds += meals.getInt(3);
        }
        meals.close();

        //configure the pie chart information
        float totalHC = 0;
        ArrayList<PieEntry> entries = new ArrayList<>();
        String label = "";
        for(int i = 0; i < hcMeals.length; i++){
            //if no meal exists for that type
            if(hcMeals[i] == -1){
                // Empty placeholders are committed in separate transactions too, so all four
                // containers are always filled even on a day with no meals.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                //create a div empty
                FragmentMealInfo mealInfoFragment = new FragmentMealInfo();
                mealInfoFragment.setDay(_day);
                mealInfoFragment.setDb(_db);
                // An id of -1 together with a zero carbohydrate count marks the placeholder as
                // having no stored meal.
                mealInfoFragment.setIdMeal(-1);
                mealInfoFragment.setHCCount(0);

                //show the div empty in the empty area
                switch (i){
                    case Meal.TYPE_PALMOCO:
                        mealInfoFragment.setMealType(Meal.TYPE_PALMOCO);
                        ft.replace(R.id.fl_palmoco, mealInfoFragment).commit();
                        break;
                    case Meal.TYPE_ALMOCO:
                        mealInfoFragment.setMealType(Meal.TYPE_ALMOCO);
                        ft.replace(R.id.fl_almoco, mealInfoFragment).commit();
                        break;
                    case Meal.TYPE_LANCHE:
                        mealInfoFragment.setMealType(Meal.TYPE_LANCHE);
                        ft.replace(R.id.fl_lanche, mealInfoFragment).commit();
                        break;
                    case Meal.TYPE_JANTAR:
                        mealInfoFragment.setMealType(Meal.TYPE_JANTAR);
                        ft.replace(R.id.fl_jantar, mealInfoFragment).commit();
                        break;
                }

                // A zero-valued entry keeps the four slices aligned with the four colors, so each
                // meal type keeps its color whether or not the others exist.
                entries.add(new PieEntry(0, "")); //empty pie piece

            } else {
                //add pie piece with the chart data
                switch (i){
                    case Meal.TYPE_PALMOCO:
                        label = getString(R.string.mealtype_palmoco);
                        break;
                    case Meal.TYPE_ALMOCO:
                        label = getString(R.string.mealtype_almoco);
                        break;
                    case Meal.TYPE_LANCHE:
                        label = getString(R.string.mealtype_lanche);
                        break;
                    case Meal.TYPE_JANTAR:
                        label = getString(R.string.mealtype_jantar);
                        break;
                }
                // Only existing meals are summed; for example, 40g at breakfast and 60g at lunch
                // with no snack or dinner gives a centre total of 100g.
                totalHC += hcMeals[i];
                entries.add(new PieEntry(hcMeals[i], label));
            }
        }

        //configure the pie chart with the pie chart pieces and colors
        PieDataSet dataSet = new PieDataSet(entries, "");
        // Values are hidden, so each slice shows only its meal label; empty slices have an empty
        // label and no size.
        dataSet.setDrawValues(false);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
        dataSet.setSliceSpace(3);
        // Colors are applied to the entries in order, so color 1 is breakfast-slot index 0 through
        // color 4 at index 3.
        dataSet.setColors(ContextCompat.getColor(getActivity(), R.color.chart_color_1), ContextCompat.getColor(getActivity(), R.color.chart_color_2), ContextCompat.getColor(getActivity(), R.color.chart_color_3), ContextCompat.getColor(getActivity(), R.color.chart_color_4));
        _pieChart.setDrawCenterText(true);
        _pieChart.setCenterText(getString(R.string.mealinfo_hcday) + "\n" + String.format(getString(R.string.value_format_gramas), totalHC));
        _pieChart.setData(new PieData(dataSet));
        // Sweeps the chart in over one second each time the view is created.
        _pieChart.animateX(1000);

        return view;
    }
}
