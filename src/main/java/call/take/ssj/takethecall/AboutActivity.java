package call.take.ssj.takethecall;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Names the app, its version and the support address of the error report.
 */
public class AboutActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
