/*
 * Robolectric tests that drive MissedCallDetection with phone-state broadcasts and then read the
 * ringer mode and ring volume from the AudioManager. The test setup enables the app and makes the
 * phone silent at ring volume 0, so any ring-through shows as a change. One ring followed by idle,
 * with no off-hook in between, counts as a missed call; after three misses from one number, the
 * next ring from that number is expected to switch to normal mode at full volume until the call
 * ends.
 */
package call.take.ssj.takethecall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.android.providers.contacts.ContactsProvider;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MissedCallDetectionTest {
    /**
     * Two numbers show that missed calls are counted for each number separately.
     */
    private static final String CALLER = "555-0101";
    private static final String OTHER = "555-0202";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    /**
     * The full ring volume that a ring-through is expected to set.
     */
    private final int max = am.getStreamMaxVolume(AudioManager.STREAM_RING);

    private void send(String state, String number) {
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Broadcast delivery is queued on the main looper, so the looper is run to let the
        // receiver act before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void ring(String number) {
        send(TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    private void idle() {
        // Idle carries an empty number, so the receiver must rely on what it kept from the ringing
        // state.
        send(TelephonyManager.EXTRA_STATE_IDLE, "");
    }

    private void miss(String number, int times) {
        for (int i = 0; i < times; i++) {
            ring(number);
            idle();
        }
    }

    /** A new process starts the receiver's static fields at their initial values. */
    private static void newProcess() throws ReflectiveOperationException {
        set("lastState", TelephonyManager.EXTRA_STATE_IDLE);
        set("wasRingerModeChanged", false);
        set("lastRingerMode", -1);
    }

    /**
     * Writes a private static field of MissedCallDetection, using null as the target because the
     * field is static; a name that doesn't match a field throws NoSuchFieldException.
     */
    private static void set(String name, Object value) throws ReflectiveOperationException {
        Field field = MissedCallDetection.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void enabledAndSilent() {
        Write.WriteIsAppEnabled(context, true);
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
    }

    @Test
    public void repeatedCallerRingsThroughAndTheRingerModeIsPutBack() {
        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        miss(CALLER, 3);
        ring(CALLER);
        // Vibrate mode, three misses, then a fourth ring: normal mode at full volume, and vibrate
        // mode returns on idle.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        assertEquals(max, am.getStreamVolume(AudioManager.STREAM_RING));
        idle();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
        // It is put back once: a mode that the user picks later stays.
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ring(OTHER);
        idle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
    }

    @Test
    public void ringerModeIsPutBackWhenTheCallIsAnsweredOrEndsInANewProcess() throws Exception {
        miss(CALLER, 3);
        ring(CALLER);
        // An answered call goes off-hook before idle, and the silent mode must still come back.
        send(TelephonyManager.EXTRA_STATE_OFFHOOK, CALLER);
        idle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
        miss(CALLER, 3);
        ring(CALLER);
        // The receiver's static fields are reset between the ring and the idle, yet silent mode is
        // expected back, which passes only if the mode to restore is not taken from those fields
        // alone.
        newProcess();
        idle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
    }

    @Test
    public void fewerMissesOrAnotherNumberLeaveTheRinger() {
        // Two misses are below the threshold of three, and the one miss from OTHER doesn't add to
        // CALLER's count.
        miss(CALLER, 2);
        miss(OTHER, 1);
        ring(CALLER);
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
        idle();
        ring(OTHER);
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
    }

    @Test
    public void answeredCallOrExpiredWaitClearsTheCounts() throws InterruptedException {
        miss(CALLER, 2);
        ring(CALLER);
        // Answering clears the count: 2 misses, one answered call, then 2 more misses leave the
        // ring below three.
        send(TelephonyManager.EXTRA_STATE_OFFHOOK, CALLER);
        idle();
        miss(CALLER, 2);
        ring(CALLER);
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
        idle();

        // With a one-second window and a sleep of 1.1 s, the earlier misses expire; without
        // expiry, CALLER would have 2 + 1 + 1 = 4 misses and ring through.
        Write.WriteMaxWaitDuration(context, 1000L);
        Thread.sleep(1100);
        miss(CALLER, 1);
        ring(CALLER);
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
    }

    @Test
    public void ascendingRingStartsAtAFifthAndRisesToTheMaximum() throws InterruptedException {
        Write.writeIsAscending(context, true);
        miss(CALLER, 3);
        ring(CALLER);
        // Integer division: if the maximum were 7, the ring would start at 1.
        assertEquals(max / 5, am.getStreamVolume(AudioManager.STREAM_RING));
        // The volume then rises while the call rings, so the test checks every 100 ms for up to 15
        // s until it reaches the maximum.
        long deadline = System.nanoTime() + 15_000_000_000L;
        while (am.getStreamVolume(AudioManager.STREAM_RING) < max && System.nanoTime() < deadline) {
            Thread.sleep(100);
        }
        assertEquals(max, am.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void contactsOnlyLetsOnlyContactsThrough() {
        // Registers the contacts provider under ContactsContract.AUTHORITY so that the receiver's
        // contact lookups reach it; only CALLER is inserted.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.PhoneLookup.NUMBER, CALLER);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contact);
        Write.WriteIsContactsOnly(context, true);
        // Both numbers reach three misses, so only being in contacts separates them.
        miss(OTHER, 3);
        miss(CALLER, 3);
        ring(OTHER);
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
        idle();
        ring(CALLER);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
    }

    @Test
    public void disabledAppChangesNothing() {
        // Disabled, so three misses and a fourth ring leave the phone silent.
        Write.WriteIsAppEnabled(context, false);
        miss(CALLER, 3);
        ring(CALLER);
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
    }
}
