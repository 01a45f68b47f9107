package pt.carbo.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import pt.carbo.mobile.dto.AppSettings;
import pt.carbo.mobile.dto.AppUser;
import pt.carbo.mobile.utils.MyUtils;

/**
 * Log-in screen for the stored user, who logged off: the password's MD5 must match the stored one.
 */
public class LoginActivity extends AppCompatActivity {

    private AppUser _user;
    private EditText _et_pass;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        _user = AppSettings.getAppUser(this);
        _et_pass = (EditText) findViewById(R.id.et_password);
        ((TextView) findViewById(R.id.tv_name)).setText(_user.getName());

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = _et_pass.getEditableText().toString();

                if (pass.equals("")) {
                    Snackbar.make(v, R.string.newuser_invalid_values, Snackbar.LENGTH_LONG).show();
                } else if (!MyUtils.MD5(pass).equals(_user.getEmcryptPass())) {
                    Snackbar.make(v, R.string.login_wrongpassword, Snackbar.LENGTH_LONG).show();
                } else {
                    AppSettings.setUserLogged(getApplicationContext(), true);
                    if (_user.getDiabitesType() == AppUser.DIABETS_NOT) {
                        startActivity(new Intent(getApplicationContext(), MainPageNonDiabeticActivity.class));
                    } else {
                        startActivity(new Intent(getApplicationContext(), MainPageDiabeticActivity.class));
                    }
                    finish();
                }
            }
        });
    }
}
