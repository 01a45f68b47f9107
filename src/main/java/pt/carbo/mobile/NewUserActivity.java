/*
 * Registers the first user. Ticking the terms checkbox enables the continue button, and continue
 * checks that the name and both passwords are filled in and match before it saves the user, with
 * an MD5 hash of the password, through AppSettings.updateUser. The chosen user type then decides
 * which main page opens, and this screen finishes.
 */
package pt.carbo.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import pt.carbo.mobile.adapters.MySpinnerAdapter;
import pt.carbo.mobile.dto.AppSettings;
import pt.carbo.mobile.dto.AppUser;
import pt.carbo.mobile.utils.MyUtils;

public class NewUserActivity extends AppCompatActivity {

    private Spinner _sp_type;
    private TextView _tv_terms;
    private EditText _et_name;
    private EditText _et_pass;
    private EditText _et_pass2;
    private Button _bt_continue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuser);

        _sp_type = (Spinner)findViewById(R.id.sp_type);
        _tv_terms = (TextView)findViewById(R.id.tv_terms);
        _et_name = (EditText)findViewById(R.id.et_name);
        _et_pass = (EditText)findViewById(R.id.et_password);
        _et_pass2 = (EditText)findViewById(R.id.et_password2);
        _bt_continue = (Button)findViewById(R.id.btn_continue);

        // The spinner entries come from the new_user_usertype string array in order, because the
        // selected position is stored as the user type.
        _sp_type.setAdapter(new MySpinnerAdapter(this, null, new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.new_user_usertype)))));

        _tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), TermsActivity.class));
            }
        });

        ((CheckBox)findViewById(R.id.cb_aceptterms)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Continue is enabled only while the terms box is ticked, and unticking disables
                // it again.
                _bt_continue.setEnabled(isChecked);
            }
        });

        _bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = _et_name.getEditableText().toString();
                String pass = _et_pass.getEditableText().toString();
                String pass2 = _et_pass2.getEditableText().toString();

                // An empty name or either empty password shows newuser_invalid_values; the
                // passwords are compared only when all three fields are filled, and a mismatch
                // shows newuser_passwordnotmatch and saves nothing.
                if (!name.equals("") && !pass.equals("") && !pass2.equals("")) {
                    if (!pass.equals(pass2)) {
                        Snackbar snackbar = Snackbar.make(v, R.string.newuser_passwordnotmatch, Snackbar.LENGTH_LONG);
                        snackbar.show();
                    } else {
                        int usertype = _sp_type.getSelectedItemPosition(); // the spinner position is used as the user type
                        // Only the MD5 hash of the password goes into the AppUser, with true as
                        // the last argument; the same type value is checked next.
                        AppSettings.updateUser(getApplicationContext(), new AppUser(name, MyUtils.MD5(pass), usertype, true));
                        // DIABETS_NOT opens the non-diabetic main page, and every other position
                        // opens the diabetic one.
                        if (usertype == AppUser.DIABETS_NOT) {
                            startActivity(new Intent(getApplicationContext(), MainPageNonDiabeticActivity.class));
                        } else {
                            startActivity(new Intent(getApplicationContext(), MainPageDiabeticActivity.class));
                        }
                        // Finishing removes this screen from the task, so back does not return to
                        // registration.
                        finish();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(v, R.string.newuser_invalid_values, Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });
    }
}
