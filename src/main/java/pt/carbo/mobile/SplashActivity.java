/*
 * Shows a splash layout and waits one second. It then opens and closes CarboDB on a background
 * thread and, back on the main thread, uses the stored AppUser to choose registration, login or a
 * main page before finishing.
 */
package pt.carbo.mobile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import pt.carbo.mobile.dto.AppSettings;
import pt.carbo.mobile.dto.AppUser;
import pt.carbo.mobile.sqlite.CarboDB;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The Handler is created on the main thread, so the task is started from there after 1000
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new LoadingAsyn().execute();
            }
        }, 1000);
    }

    private class LoadingAsyn extends AsyncTask<Boolean, Boolean, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Opening the database once makes sure it is created before the app continues
            CarboDB db = new CarboDB(getApplicationContext());
            db.close();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // With no stored user the app opens NewUserActivity. A logged-in user goes to the main
            // page for their diabetes type, and a stored user who is not logged in goes to
            // LoginActivity.
            AppUser appuser = AppSettings.getAppUser(getApplicationContext());
            if (appuser == null) {
                startActivity(new Intent(getApplicationContext(), NewUserActivity.class));
            } else {
                if (appuser.isLooged()) {
                    if (appuser.getDiabitesType() == AppUser.DIABETS_NOT) {
                        startActivity(new Intent(getApplicationContext(), MainPageNonDiabeticActivity.class));
                    } else {
                        startActivity(new Intent(getApplicationContext(), MainPageDiabeticActivity.class));
                    }
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
            }
            // Finishing in every branch keeps back from returning to the splash.
            finish();
        }
    }
}
