package call.take.ssj.takethecall;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Tells what each setting on the main screen does and when a repeated caller rings through.
 */
public class HelpActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
