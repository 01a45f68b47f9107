package pt.carbo.mobile.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pt.carbo.mobile.FoodSearchActivity;
import pt.carbo.mobile.MealDetailsActivity;
import pt.carbo.mobile.R;
import pt.carbo.mobile.dto.AppSettings;
import pt.carbo.mobile.dto.AppUser;
import pt.carbo.mobile.dto.Meal;
import pt.carbo.mobile.sqlite.CarboDB;

public class FragmentMealInfo extends Fragment {
    /**
     * Totals are shown exactly as the host gives them; nothing here computes them.
     */
    private float _hcCount;
    private float _insulCount;
    private float _calCount;
    /**
     * Full pixel height of the food list, captured once on its first layout and used as the end
     * point of both animations.
     */
    private int _llcontentHiegth;

    private TextView _tv_hccount;
    private TextView _tv_insul;
    private TextView _tv_calcount;
    private TextView _tv_noresults;
    private TextView _tv_mealtype;
    private LinearLayout _ll_fodds;
    private RelativeLayout _layoutInsul;
    private TextView _tv_foddcount;

    /**
     * -1 marks a meal with no database row yet: no query runs and the details button is hidden.
     */
    private long _idMeal = -1;
    private int _mealType;
    /**
     * Number of rows added from the cursor; stays 0 when the meal id is -1.
     */
    private int _foodCount;
    /**
     * Sent as "extradate" to both launched activities; -1 unless setDay was called.
     */
    private long _day = -1;
    private LayoutInflater _layoutInflater;
    /**
     * Needed only when a meal id has been set, because it is queried in onCreateView.
     */
    private CarboDB _db;

    /**
     * Both stay null until the first global layout of the food list builds them.
     */
    private ValueAnimator _animatorToShow;
    private ValueAnimator _animatorToHide;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * These setters take effect only when called before onCreateView; later calls do not refresh a
     * view that is already built.
     */
    public void setDb(CarboDB db) {
        _db = db;
    }

    public void setHCCount(float hcCount) {
        _hcCount = hcCount;
    }

    public void setInsulCount(float insulCount) {
        _insulCount = insulCount;
    }

    public void setCalCount(float calCount) {
        _calCount = calCount;
    }

    public void setIdMeal(long idMeal) {
        _idMeal = idMeal;
    }

    public void setMealType(int mealType) {
        _mealType = mealType;
    }

    public void setDay(long day) {
        this._day = day;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cardinfomeal, container, false);

        _layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        _tv_hccount = (TextView) rootView.findViewById(R.id.tv_mealhccount);
        _tv_calcount = (TextView) rootView.findViewById(R.id.tv_mealcalcount);
        _tv_noresults = (TextView) rootView.findViewById(R.id.tv_mealnoresults);
        _tv_mealtype = (TextView) rootView.findViewById(R.id.tv_mealtype);
        _tv_insul = (TextView) rootView.findViewById(R.id.tv_insulcount);
        _ll_fodds = (LinearLayout) rootView.findViewById(R.id.ll_mealfoods);
        _layoutInsul = (RelativeLayout) rootView.findViewById(R.id.rl_insulinfo);
        _tv_foddcount = (TextView) rootView.findViewById(R.id.tv_foodscount);

        // Stays 0, a fully transparent colour, when the meal type matches none of the four codes;
        // the label then keeps its layout text.
        int mealcolor = 0;
        switch (_mealType){
            case Meal.TYPE_PALMOCO:
                _tv_mealtype.setText(R.string.mealtype_palmoco);
                mealcolor = ContextCompat.getColor(getContext(), R.color.chart_color_1);
                break;
            case Meal.TYPE_ALMOCO:
                _tv_mealtype.setText(R.string.mealtype_almoco);
                mealcolor = ContextCompat.getColor(getContext(), R.color.chart_color_2);
                break;

            case Meal.TYPE_LANCHE:
                _tv_mealtype.setText(R.string.mealtype_lanche);
                mealcolor = ContextCompat.getColor(getContext(), R.color.chart_color_3);
                break;

            case Meal.TYPE_JANTAR:
                _tv_mealtype.setText(R.string.mealtype_jantar);
                mealcolor = ContextCompat.getColor(getContext(), R.color.chart_color_4);
                break;
        }

        rootView.findViewById(R.id.rl_title).setBackgroundColor(mealcolor);

        _tv_hccount.setText(String.format(getString(R.string.value_format_gramas), _hcCount));
        _tv_calcount.setText(String.format(getString(R.string.value_format_cal), _calCount));
        // getAppUser returns null when no user name is stored, so a saved user is needed before
        // this card is shown.
        AppUser user = AppSettings.getAppUser(getActivity());
        if(user.getDiabitesType() == AppUser.DIABETS_TYPE_I){
            _layoutInsul.setVisibility(View.VISIBLE);
            _tv_insul.setText(String.format(getString(R.string.value_format_float), _insulCount));
        }else{
            _layoutInsul.setVisibility(View.GONE);
        }

        _tv_hccount.setTextColor(mealcolor);
        _tv_calcount.setTextColor(mealcolor);
        _tv_foddcount.setTextColor(mealcolor);
        _tv_insul.setTextColor(mealcolor);

        if(_idMeal == -1) {
            //Caso a refeição ainda não exista na bd por ainda não possuir nenhum registo na bd não aparece o botao de ver detalhes da refeição
            rootView.findViewById(R.id.bt_viewmeal).setVisibility(View.GONE);
        }else{
            // Columns are read by position: column 2 is the quantity code, 3 the amount and 4 the
            // food name.
            Cursor fodds = _db.getFoodsOfMeal(_idMeal);
            _foodCount = 0;
            while (fodds.moveToNext()){
                // Inflated without a parent, so its root layout parameters are dropped; addView
                // below supplies full width and wrapped height.
                View foodView = _layoutInflater.inflate(R.layout.adapter_mealfooditem, null);
                // Column 6 holds the food id; it is null for manually added entries
                if(fodds.isNull(6)){
                    ((TextView) foodView.findViewById(R.id.tv_name)).setText(R.string.title_activity_addmanual);
                }else{
                    ((TextView) foodView.findViewById(R.id.tv_name)).setText(fodds.getString(4));
                    TextView tv_quant = (TextView) foodView.findViewById(R.id.tv_quant);
                    // Each case adds a different unit suffix to the same number format. A code
                    // outside the four constants leaves the quantity text as the layout defines
                    // it.
                    switch (fodds.getInt(2)){
                        case Meal.QUANT_TYPE_G:
                            tv_quant.setText(String.format(getString(R.string.value_format_float) + getString(R.string.foodinfo_gramas_sufix), fodds.getFloat(3)));

                            break;
                        case Meal.QUANT_TYPE_UNIDADE:
                            tv_quant.setText(String.format(getString(R.string.value_format_float) + getString(R.string.foodinfo_unity_sufix), fodds.getFloat(3)));
                            break;
                        case Meal.QUANT_TYPE_MEDIDA:
                            tv_quant.setText(String.format(getString(R.string.value_format_float) + getString(R.string.foodinfo_measure_sufix), fodds.getFloat(3)));
                            break;
                        case Meal.QUANT_TYPE_ML:
                            tv_quant.setText(String.format(getString(R.string.value_format_float) + getString(R.string.foodinfo_ml_sufix), fodds.getFloat(3)));
                            break;
                    }

                    tv_quant.setTextColor(mealcolor);
                }

                // Index 0 puts each new row at the top, so cursor order A, B, C appears on screen
                // as C, B, A.
                _ll_fodds.addView(foodView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                _foodCount++;
            }
            fodds.close();

            // Only stored meals reach this check, so for an unsaved meal the empty message keeps
            // its layout visibility.
            if(_foodCount > 0)
                _tv_noresults.setVisibility(View.GONE);
            else
                _tv_noresults.setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.bt_viewmeal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent view = new Intent(getActivity(), MealDetailsActivity.class);
                    // Same extra keys as the add-food intent below, carrying the meal type and the
                    // day.
                    view.putExtra("extratype", _mealType);
                    view.putExtra("extradate", _day);
                    startActivity(view);
                }
            });
        }

        // Shows 0 for an unsaved meal, since the loop never ran.
        _tv_foddcount.setText("" + _foodCount);

        rootView.findViewById(R.id.bt_addtomeal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent add = new Intent(getActivity(), FoodSearchActivity.class);
                add.putExtra("extratype", _mealType);
                add.putExtra("extradate", _day);
                startActivity(add);
            }
        });

        rootView.findViewById(R.id.rl_viewfoods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Visibility decides the direction: GONE expands, any other state collapses.
                if(_ll_fodds.getVisibility() == View.GONE){
                    _animatorToShow.start();
                }else{
                    _animatorToHide.start();
                }
            }
        });

        /**
         * Define o tamanho do linear layout da refeição para a animação de mostrar e esconder
         */

        _ll_fodds.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Read while the list is still visible with all rows added, which is why hiding
                // waits until after this line.
                _llcontentHiegth = _ll_fodds.getMeasuredHeight();
                // API 16 renamed the removal method. Removing the listener makes this block run
                // only once, so rows added later are not measured again.
                if (Build.VERSION.SDK_INT >= 16)
                    _ll_fodds.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    //noinspection deprecation
                    _ll_fodds.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Hiding after the measurement makes the card open collapsed while keeping the
                // measured height.
                _ll_fodds.setVisibility(View.GONE);

                buildExpandCollapseAnimations();
            }
        });

        return rootView;
    }

    /**
     * Faz definições do Animator para mostrar e esconder o ll_content
     */
    private void buildExpandCollapseAnimations() {
        // Expand shows the list when it starts, so the height is seen growing from zero; when it
        // ends, the list keeps a fixed pixel height instead of wrapped content.
        _animatorToShow = slideAnimator(0, _llcontentHiegth);
        _animatorToShow.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                _ll_fodds.setVisibility(View.VISIBLE);
            }

            @Override public void onAnimationEnd(Animator animation) {}
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });

        // Collapse hides the list only at the end, after its height has reached 0.
        _animatorToHide = slideAnimator(_llcontentHiegth, 0);
        _animatorToHide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                _ll_fodds.setVisibility(View.GONE);
            }

            @Override public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });
    }

    /**
     * Faz a animação do efeito de mostrar e esconder o ll_content
     */
    private ValueAnimator slideAnimator(int start, int end) {
        // No duration is set, so the ValueAnimator default applies; ofInt produces Integer values,
        // which matches the cast below.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                // Setting the modified parameters back triggers a new layout, so each frame draws
                // the list at the animated height.
                ViewGroup.LayoutParams layoutParams = _ll_fodds.getLayoutParams();
                layoutParams.height = value;
                _ll_fodds.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
}
