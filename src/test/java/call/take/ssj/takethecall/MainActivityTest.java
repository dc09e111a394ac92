/*
 * Robolectric tests that start the launcher activity, click its switch, buttons, check boxes and
 * menu items, and then check what it shows (texts, dialogs, snackbars, started intents) and what
 * it stored through Write and Read. The helper text reads a TextView's text, snackbar runs the
 * main looper before reading the snackbar text, and choose clicks a dialog item by its label.
 * Several tests enable the app first because the settings controls act only when it is on.
 */
package call.take.ssj.takethecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application context handed to Read and Write, so values written here are the ones the
     * launched activity reads back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The snackbar's view is shown through posted work, so the main looper is run before reading;
     * the id comes from the design support library's snackbar layout.
     */
    private static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return text(activity, android.support.design.R.id.snackbar_text);
    }

    private static void choose(String item) {
        // Picks the item by its label rather than its position, so the label must match the shown
        // text exactly.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
    }

    @Test
    public void opensWithTheStoredSettingsAndNoAdArea() throws Exception {
        // With nothing stored, the screen shows Off, 5 minutes, 3 missed calls and two unchecked
        // boxes; the Banner used in tests reports a failed ad as soon as it gets a listener, and
        // the ad area is expected to be hidden.
        Activity activity = Start.launch();
        assertEquals("Off", text(activity, R.id.enableApp_switch));
        assertEquals("5 minutes", text(activity, R.id.maxWait_chosen_textView));
        assertEquals("3 missed calls", text(activity, R.id.minCalls_chosen_textView));
        assertFalse(((CheckBox) activity.findViewById(R.id.contactsOnly_checkBox)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.ascending_checkBox)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_relativeLayout).getVisibility());

        // Values written before a second launch must be read back by it: 600000 ms shows as "10
        // minutes" and 4 shows as "4 missed calls".
        Write.WriteIsAppEnabled(context, true);
        Write.WriteMaxWaitDuration(context, 600000L);
        Write.WriteMissedCalls(context, 4);
        Write.WriteIsContactsOnly(context, true);
        Write.writeIsAscending(context, true);
        activity = Start.launch();
        assertEquals("On", text(activity, R.id.enableApp_switch));
        assertEquals("10 minutes", text(activity, R.id.maxWait_chosen_textView));
        assertEquals("4 missed calls", text(activity, R.id.minCalls_chosen_textView));
        assertTrue(((CheckBox) activity.findViewById(R.id.contactsOnly_checkBox)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.ascending_checkBox)).isChecked());
    }

    @Test
    public void switchTurnsTheAppOnAndOff() throws Exception {
        Activity activity = Start.launch();
        // Each click flips the switch text and the stored flag together and shows the new state in
        // a snackbar.
        activity.findViewById(R.id.enableApp_switch).performClick();
        assertEquals("On", text(activity, R.id.enableApp_switch));
        assertTrue(Read.ReadIsAppEnabled(context));
        assertEquals("Application enabled", snackbar(activity));

        activity.findViewById(R.id.enableApp_switch).performClick();
        assertEquals("Off", text(activity, R.id.enableApp_switch));
        assertFalse(Read.ReadIsAppEnabled(context));
        assertEquals("Application disabled", snackbar(activity));
    }

    @Test
    public void waitDurationIsStoredInMilliseconds() throws Exception {
        // Enabled first, because the wait button only opens its dialog when the app is on.
        Write.WriteIsAppEnabled(context, true);
        Activity activity = Start.launch();
        activity.findViewById(R.id.waitDuration_button).performClick();
        assertEquals("Wait Duration", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        choose("10 minutes");
        assertEquals("10 minutes", text(activity, R.id.maxWait_chosen_textView));
        // The chosen label is stored in milliseconds: 10 minutes is 10 × 60 × 1000 = 600000 and 2
        // minutes is 120000.
        assertEquals(600000L, (long) Read.ReadMaxWaitDurationService(context));

        activity.findViewById(R.id.waitDuration_button).performClick();
        choose("2 minutes");
        assertEquals(120000L, (long) Read.ReadMaxWaitDurationService(context));
    }

    @Test
    public void missedCallCountIsStored() throws Exception {
        Write.WriteIsAppEnabled(context, true);
        Activity activity = Start.launch();
        activity.findViewById(R.id.missedCall_button).performClick();
        assertEquals("Missed Calls", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        choose("4");
        // Right after a choice the bare label "4" is shown, while a fresh launch shows the stored
        // count as "4 missed calls".
        assertEquals("4", text(activity, R.id.minCalls_chosen_textView));
        assertEquals(4, Read.ReadMaxCallCountService(context));
    }

    @Test
    public void contactsOnlyBoxStoresItsFlag() throws Exception {
        Write.WriteIsAppEnabled(context, true);
        // One click on the unchecked box stores true.
        Start.launch().findViewById(R.id.contactsOnly_checkBox).performClick();
        assertTrue(Read.ReadIsOnlyContacts(context));
    }

    @Test
    public void ascendingBoxStoresItsFlag() throws Exception {
        Write.WriteIsAppEnabled(context, true);
        Start.launch().findViewById(R.id.ascending_checkBox).performClick();
        assertTrue(Read.ReadIsAscendingEnabled(context));
    }

    @Test
    public void disabledAppChangesNoSetting() throws Exception {
        // The app is off by default here, so the wait button answers with a snackbar instead of a
        // dialog.
        Activity activity = Start.launch();
        activity.findViewById(R.id.waitDuration_button).performClick();
        assertEquals("Enable the app first", snackbar(activity));
        activity.findViewById(R.id.missedCall_button).performClick();
        // Null means that no dialog was built at all during this test, so neither button opened
        // one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        CheckBox contactsOnly = activity.findViewById(R.id.contactsOnly_checkBox);
        contactsOnly.performClick();
        CheckBox ascending = activity.findViewById(R.id.ascending_checkBox);
        ascending.performClick();
        // Clicks made while disabled are undone on screen, and the stored flags stay false.
        assertFalse(contactsOnly.isChecked() || ascending.isChecked());
        assertFalse(Read.ReadIsOnlyContacts(context) || Read.ReadIsAscendingEnabled(context));
    }

    @Test
    public void reportErrorOffersMailOrSaysThereIsNoClient() throws Exception {
        Activity activity = Start.launch();
        shadowOf(activity).clickMenuItem(R.id.action_reportError);
        // The report starts a chooser, and the mail intent sits inside it as EXTRA_INTENT; address
        // and subject are read from that inner intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@takecall.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Take This Call [ERROR-REPORT]", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // From here the shadow application refuses to start intents that no installed activity
        // resolves, as on a phone with no mail app, so the snackbar is expected instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_reportError);
        assertEquals("There are no email clients installed", snackbar(activity));
    }

    @Test
    public void helpAndAboutOpenTheirScreens() throws Exception {
        Activity activity = Start.launch();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        // Start.start builds whatever activity the started intent names, so the instanceof checks
        // confirm which screen the menu item opened.
        Activity help = Start.start(shadowOf(activity).getNextStartedActivity());
        assertTrue(help instanceof HelpActivity);
        // Start.texts joins the texts of all shown TextViews, each followed by a newline, so
        // contains checks a fragment of the screen.
        assertTrue(Start.texts(help.getWindow().getDecorView()).contains("Missed calls: how many"));

        shadowOf(activity).clickMenuItem(R.id.action_about);
        Activity about = Start.start(shadowOf(activity).getNextStartedActivity());
        assertTrue(about instanceof AboutActivity);
        // The about screen shows this as one text whose lines are split by a blank line.
        assertTrue(Start.texts(about.getWindow().getDecorView()).contains("Version 1.0\n\nSupport: support@takecall.example"));
    }
}
