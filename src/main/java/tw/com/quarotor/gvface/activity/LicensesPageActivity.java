/*
 * Reads the bundled asset Open_Source_Software_Licenses.txt as UTF-8, one line at a time, and
 * shows the whole text in a single text view when the screen is created.
 */
package tw.com.quarotor.gvface.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import tw.com.quarotor.gvface.R;

public class LicensesPageActivity extends AppCompatActivity {
    private static final String TAG = LicensesPageActivity.class.getSimpleName();
    /**
     * Collects the file text; a newline is added after each line because readLine strips line
     * endings.
     */
    private StringBuilder text = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licenses_page_activity);

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open("Open_Source_Software_Licenses.txt"), "UTF-8"));

            String mLine;
            while ((mLine = reader.readLine()) != null) {
                text.append(mLine);
                text.append('\n');
            }

        } catch (IOException e) {
            // On a read error a toast is shown, and whatever text was read before the failure is
            // still displayed.
            Toast.makeText(getApplicationContext(),"Error reading file!",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            // This sits in finally, so the text view is filled even after a failure, possibly with
            // empty text.
            TextView tv_description = findViewById(R.id.tv_description);
            tv_description.setText(text);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
