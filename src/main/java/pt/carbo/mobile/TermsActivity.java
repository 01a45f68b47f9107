/*
 * Reads the terms from the raw terms_conditions resource as HTML and shows them in tv_terms; the
 * up arrow acts as back.
 */
package pt.carbo.mobile;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import pt.carbo.mobile.utils.MyLogger;

public class TermsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        InputStream inputStream = getResources().openRawResource(R.raw.terms_conditions);

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        // Lines are joined with no separator because readLine drops the line endings, so any line
        // breaks in the rendered text must come from HTML tags.
        String myTerms = "";

        // The reader, and with it the raw stream, is closed when the block ends, read or not.
        try (reader) {
            while (( line = reader.readLine()) != null) {
                myTerms = myTerms + line;
            }
        } catch (IOException e) {
            // If reading fails, the error is logged and whatever was read so far is still
            // rendered, possibly an empty string.
            MyLogger.log_e("TermsActivity", "IOException: " + e.getMessage());
        }

        // From Android N the Html.fromHtml form that takes flags is used with legacy mode, and
        // older versions call the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView)findViewById(R.id.tv_terms)).setText(Html.fromHtml(myTerms, Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView)findViewById(R.id.tv_terms)).setText(Html.fromHtml(myTerms));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves as back and closes the terms screen.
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
}
