/*
 * Settings screen for the call feature. A master switch stores whether the app is enabled. While
 * it is on, two list dialogs pick the wait duration and the missed-call count, and two checkboxes
 * set contacts-only and ascending volume, each saved through Write. onCreate loads every stored
 * value through Read into the widgets, and because the listeners are attached first, restoring the
 * switch and checkboxes runs through onCheckedChanged. The menu opens help, about, or an email
 * chooser, and the ad container appears only after an ad arrives.
 */
package call.take.ssj.takethecall;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

public class MainActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener
{
    private SwitchCompat enableAppswitch;
    private RelativeLayout scrollViewRelativeLayout;
    private RelativeLayout adsRelativeLayout;
    private TextView waitOptionTextView;
    private TextView missedCallOptionTextView;
    private CheckBox contactsOnlyOptionCheckBox;
    private CheckBox ascendingOptionCheckBox;


    private Banner startAppBanner;
    /**
     * Mirrors the stored enabled flag. While it is false, the dialog buttons and both checkboxes
     * refuse changes and show a Snackbar instead.
     */
    boolean isAppEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(getResources().getColor(R.color.navigationBarColor));
        }

        enableAppswitch = (SwitchCompat) findViewById(R.id.enableApp_switch);
        // Registered before the stored state is applied below, so the setChecked calls there also
        // go through onCheckedChanged.
        enableAppswitch.setOnCheckedChangeListener(this);


        // Anchor view for every Snackbar in this activity.
        scrollViewRelativeLayout = (RelativeLayout) findViewById(R.id.scrollview_relativeLayout);


        Button waitDurationBtn = (Button) findViewById(R.id.waitDuration_button);
        waitDurationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAppEnabled){
                    showWaitDialog();
                }
                else{
                    Snackbar.make(scrollViewRelativeLayout,"Enable the app first",Snackbar.LENGTH_SHORT).show();
                }
            }
        });


        Button missedCallBtn = (Button) findViewById(R.id.missedCall_button);
        missedCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAppEnabled){
                    showMissedCallsDialog();
                }
                else{
                    Snackbar.make(scrollViewRelativeLayout,"Enable the app first",Snackbar.LENGTH_SHORT).show();
                }
            }
        });


        waitOptionTextView = (TextView) findViewById(R.id.maxWait_chosen_textView);
        missedCallOptionTextView = (TextView) findViewById(R.id.minCalls_chosen_textView);

        ascendingOptionCheckBox = (CheckBox) findViewById(R.id.ascending_checkBox);
        ascendingOptionCheckBox.setOnCheckedChangeListener(this);

        contactsOnlyOptionCheckBox = (CheckBox) findViewById(R.id.contactsOnly_checkBox);
        contactsOnlyOptionCheckBox.setOnCheckedChangeListener(this);

        // Runs before the checkboxes are restored, so isAppEnabled is already set when their
        // setChecked calls reach onCheckedChanged; otherwise a stored true would be unchecked
        // again. If the switch starts unchecked, turning it on here also fires the listener, which
        // writes true back and shows the enabled Snackbar.
        if(Read.ReadIsAppEnabled(getApplicationContext())) {
            enableAppswitch.setChecked(true);
            enableAppswitch.setText("On");
            isAppEnabled = true;
        }
        else {
            enableAppswitch.setChecked(false);
            enableAppswitch.setText("Off");
            isAppEnabled = false;
        }

        Context con = getApplicationContext();

        // Shows the stored wait as whole minutes, such as 5 minutes for the 300000 ms default.
        waitOptionTextView.setText(Read.ReadMaxWaitDuration(con));

        // Shows the stored threshold with its label, 3 missed calls by default.
        missedCallOptionTextView.setText(Read.ReadMaxCallCount(con));

        // When the app is disabled, checking a box here is undone by onCheckedChanged, so a stored
        // true shows unchecked while the stored value itself is not rewritten.
        if(Read.ReadIsOnlyContacts(con))
            contactsOnlyOptionCheckBox.setChecked(true);
        else
            contactsOnlyOptionCheckBox.setChecked(false);


        if(Read.ReadIsAscendingEnabled(con))
            ascendingOptionCheckBox.setChecked(true);
        else
            ascendingOptionCheckBox.setChecked(false);


        startAppBanner = (Banner) findViewById(R.id.startAppBanner);
        adsRelativeLayout = (RelativeLayout) findViewById(R.id.ad_relativeLayout);
        // The ad container becomes visible only once an ad has loaded and is removed from layout
        // on failure, so no empty space remains.
        startAppBanner.setBannerListener(new BannerListener() {
            public void onReceiveAd(View view) {
                adsRelativeLayout.setVisibility(View.VISIBLE);
                startAppBanner.showBanner();
            }

            public void onFailedToReceiveAd(View view) {
                adsRelativeLayout.setVisibility(View.GONE);
                startAppBanner.hideBanner();
            }

            public void onClick(View view) {
            }
        });

    }




    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each handled item starts its action and still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==R.id.action_help) {
            Intent i=new Intent(MainActivity.this,HelpActivity.class);
            startActivity(i);
        }

        else if(id==R.id.action_reportError) {
            SendErrorMail();
        }

        else if(id==R.id.action_about) {
            Intent i = new Intent(this, AboutActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The switch persists its state and updates its label on every change; the two checkboxes
        // share this listener and are told apart by view id.
        if(buttonView.getId()==R.id.enableApp_switch) {
            if (isChecked) {
                enableAppswitch.setText("On");
                isAppEnabled = true;
                Write.WriteIsAppEnabled(getApplicationContext(),true);
                Snackbar.make(scrollViewRelativeLayout,"Application enabled",Snackbar.LENGTH_SHORT).show();
            } else {
                enableAppswitch.setText("Off");
                isAppEnabled = false;
                Write.WriteIsAppEnabled(getApplicationContext(),false);
                Snackbar.make(scrollViewRelativeLayout,"Application disabled",Snackbar.LENGTH_SHORT).show();
            }
        }

        else if(buttonView.getId()==R.id.contactsOnly_checkBox) {
            // Writes only while enabled; otherwise the tick is reverted, which calls this method
            // again with false and shows the Snackbar a second time.
            if(isAppEnabled) {
                if (isChecked) {
                    Write.WriteIsContactsOnly(getApplicationContext(), true);
                } else {
                    Write.WriteIsContactsOnly(getApplicationContext(), false);

                }
            }
            else{
                buttonView.setChecked(false);
                Snackbar.make(scrollViewRelativeLayout,"Enable the app first",Snackbar.LENGTH_SHORT).show();
            }
        }
        else if(buttonView.getId() == R.id.ascending_checkBox) {
            // Same gate as the contacts box: the ascending choice is stored only while the app is
            // enabled.
            if(isAppEnabled){
                if(isChecked)
                    Write.writeIsAscending(getApplicationContext(),true);
                else
                    Write.writeIsAscending(getApplicationContext(),false);
            }
            else{
                buttonView.setChecked(false);
                Snackbar.make(scrollViewRelativeLayout,"Enable the app first",Snackbar.LENGTH_SHORT).show();

            }
        }

    }


    /**
     * Lists the wait options; the tapped entry is shown as is, and its leading number is converted
     * to milliseconds for storage.
     */
    private void showWaitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Wait Duration");
        builder.setIcon(R.drawable.time);
        builder.setItems(R.array.wait_array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String[] wait = getResources().getStringArray(R.array.wait_array);
                String duration = wait[which];
                waitOptionTextView.setText(duration);
                // Keeps the first two characters, so entries must begin with a one- or two-digit
                // number, and a space as the second character marks a single digit. For example,
                // 10 minutes gives 10 and stores 600000, while 5 minutes gives 5 followed by a
                // space and stores 300000.
                duration=duration.substring(0,2);
                if(duration.charAt(1)!=' ') {
                    // Minutes times 60 times 1000, the millisecond unit that Read divides by 60000
                    // for display.
                    Write.WriteMaxWaitDuration(MainActivity.this.getApplicationContext(), Long.parseLong(duration) * 60 * 1000);
                }
                else if(duration.charAt(1)==' ') {
                    Write.WriteMaxWaitDuration(MainActivity.this.getApplicationContext(), Long.parseLong(duration.substring(0,1)) * 60 * 1000);
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each entry of the missed-calls array must be a bare integer, since the whole string is
     * parsed; the label then shows just that number, without the suffix loaded at startup.
     */
    private void showMissedCallsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Missed Calls");
        builder.setIcon(R.drawable.missed);

        builder.setItems(R.array.missedCalls_array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                String[] calls = getResources().getStringArray(R.array.missedCalls_array);
                String num = calls[which];
                missedCallOptionTextView.setText(num);
                int numCalls = Integer.parseInt(num);
                Write.WriteMissedCalls(MainActivity.this.getApplicationContext(),numCalls);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Type message/rfc822 limits the chooser to email handlers; if starting it throws
     * ActivityNotFoundException, a Snackbar says no email client is installed.
     */
    private void SendErrorMail()
    {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@takecall.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "Take This Call [ERROR-REPORT]");
        try {
            startActivity(Intent.createChooser(i, "Send mail"));
        }
        catch (ActivityNotFoundException ex) {

            Snackbar.make(scrollViewRelativeLayout,"There are no email clients installed",Snackbar.LENGTH_SHORT).show();
        }
    }


}
