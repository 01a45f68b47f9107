/*
 * Reads the raw resource expcontagem as text and shows it as formatted HTML in tv_contagem. The up
 * arrow goes back the same way as the back key.
 */
package pt.carbo.mobile;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class ExpContagemActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expcontagem);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        InputStream inputStream = getResources().openRawResource(R.raw.expcontagem);

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        String line = "";
        String response = "";

        // The reader, and with it the raw stream, is closed when the block ends, read or not.
        try (reader) {
            // readLine drops line terminators, so the lines are joined with no separator and
            // layout comes only from the markup. On an IOException the text read so far is still
            // shown.
            while ((line = reader.readLine()) != null)
                response += line;
        }
        catch (IOException e)
        {
            MyLogger.log_e("TermsActivity", "IOException: " + e.getMessage());
        }

        // The fromHtml overload that takes a mode flag exists only from API 24 (N); older versions
        // use the single-argument form, which newer versions deprecate.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            ((TextView) findViewById(R.id.tv_contagem)).setText(Html.fromHtml(response, Html.FROM_HTML_MODE_LEGACY));
        else
            ((TextView) findViewById(R.id.tv_contagem)).setText(Html.fromHtml(response));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int menuID = item.getItemId();

        switch (menuID)
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
