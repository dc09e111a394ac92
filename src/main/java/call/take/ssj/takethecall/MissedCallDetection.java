/*
 * Watches phone-state broadcasts to let a persistent caller ring through silent or vibrate mode. A
 * call that goes from RINGING to IDLE without being answered counts as a miss for its number in
 * PhoneMap. Once a number's count reaches the configured threshold, it joins NumberList. When that
 * number rings again within the wait window opened by the first miss, the ringer is switched to
 * normal, optionally with rising volume through Ascend, and the old mode is put back at the next
 * IDLE. Answering a call clears all counts, and each static field is written through Write and
 * read back through Read, so state carries between broadcasts.
 */
package call.take.ssj.takethecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class MissedCallDetection extends BroadcastReceiver{
    private static String LastPhNumber = "";
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    private  static boolean wasRingerModeChanged = false;
    private  static int lastRingerMode = -1;
    private static long startTime = 0;
    private static boolean isWaitStarted = false;
    /**
     * Missed-call count per number within the current wait window.
     */
    public static  HashMap<String,Integer> PhoneMap = new HashMap<String,Integer>(5);
    /**
     * Numbers whose count reached the threshold; only these are let through.
     */
    private static ArrayList<String> NumberList = new ArrayList<String>(5);


    @Override
    public void onReceive(Context context, Intent intent) {

        // While the app is disabled, every broadcast is ignored, so counts and the window stay as
        // they were.
        if(Read.ReadIsAppEnabled(context)) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            int ringerMode = am.getRingerMode();

            // Acts only when the phone is silent or vibrating, or when this class itself forced
            // normal mode. The second case is what lets the idle branch restore the previous mode.
            // The stored flag is read, as a new process starts with the static one false.
            if(ringerMode!=AudioManager.RINGER_MODE_NORMAL || Read.ReadWasRinger(context)) {


                String currState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // A repeated broadcast of the same state is ignored. The stored state is compared,
                // as a new process starts with the static one at IDLE.
                if (!currState.equals(Read.ReadLastState(context))) {
                    String currentPhNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);


                    if (currState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {

                        startTime = Read.ReadStartTime(context);
                        long MAX_WAIT_DURATION = Read.ReadMaxWaitDurationService(context);
                        // With no window open, the start time is 0, so the difference equals the
                        // current epoch time and far exceeds any wait, which sends the ring into
                        // the reset branch.
                        long timeDiff = System.currentTimeMillis() - startTime;

                        // With the 300000 ms default, a ring 240000 ms after the first miss is
                        // inside the window, while one at 360000 ms resets every count.
                        if (timeDiff <= MAX_WAIT_DURATION) {


                                NumberList = Read.ReadNumberList(context);
                                // ReadNumberList returns an empty list when the file is missing
                                // or unreadable.
                                if (NumberList != null && NumberList.contains(currentPhNumber)) {
                                    // The mode is saved before switching so the IDLE or OFFHOOK
                                    // branch can restore it.
                                    lastRingerMode = ringerMode;
                                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                                    if(Read.ReadIsAscendingEnabled(context)) {
                                        // Starts at a fifth of maximum; Ascend then raises it
                                        // every two seconds through a quarter, a third and a half
                                        // to full, about eight seconds in all.
                                        am.setStreamVolume(AudioManager.STREAM_RING, am.getStreamMaxVolume(AudioManager.STREAM_RING)/5, 0);
                                        Ascend ascend = new Ascend(am, 5);
                                        Timer t = new Timer();
                                        t.schedule(ascend, 2000L);
                                    }
                                    else{
                                        am.setStreamVolume(AudioManager.STREAM_RING, am.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
                                    }
                                    wasRingerModeChanged = true;

                                    Write.WriteWasRinger(context, wasRingerModeChanged);
                                    Write.WriteLastRingerMode(context, lastRingerMode);


                                }

                        } else {
                            // The window has expired, so all counts and the list are dropped.
                            // Since isWait is now false, if this call goes unanswered the IDLE
                            // branch opens a new window and counts it as the first miss.
                            PhoneMap.clear();
                            NumberList.clear();
                            startTime = 0;
                            isWaitStarted = false;
                            Write.WritePhoneMap(context, PhoneMap);
                            Write.WriteNumberList(context, NumberList);
                            Write.WriteStartTime(context, startTime);
                            Write.WriteIsWait(context, isWaitStarted);
                        }
                        // Saved on every ring, as the IDLE branch reads the stored number back to
                        // know whose call was missed.
                        LastPhNumber = currentPhNumber;
                        Write.WriteLastPhNumber(context, LastPhNumber);
                    } else if (currState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {

                        wasRingerModeChanged = Read.ReadWasRinger(context);

                        if(wasRingerModeChanged) {
                            lastRingerMode = Read.ReadLastRingerMode(context);

                            if(lastRingerMode != -1) {
                                am.setRingerMode(lastRingerMode);
                            }
                            // Put back once: a mode that the user picks later is left alone.
                            wasRingerModeChanged = false;
                            Write.WriteWasRinger(context, wasRingerModeChanged);
                        }

                        lastState = Read.ReadLastState(context);
                        // Only an IDLE straight after RINGING is a missed call; an answered call
                        // passes through OFFHOOK, which is stored as the last state instead.
                        if (lastState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                            isWaitStarted = Read.ReadIsWait(context);
                            // The window opens at the first miss only; later misses leave the
                            // start time unchanged.
                            if (!isWaitStarted) {
                                isWaitStarted = true;
                                startTime = System.currentTimeMillis();
                                Write.WriteIsWait(context, isWaitStarted);
                                Write.WriteStartTime(context, startTime);
                            }


                            // Reloaded from storage before counting, so the update builds on the
                            // persisted counts rather than on what the static fields happen to
                            // hold.
                            PhoneMap = Read.ReadPhoneMap(context);
                            NumberList = Read.ReadNumberList(context);

                            LastPhNumber = Read.ReadLastPhNumber(context);

                            AddEntryToMap(LastPhNumber, context);
                            Write.WritePhoneMap(context, PhoneMap);
                            Write.WriteNumberList(context, NumberList);
                        }
                    } else if (currState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        // Answering resets all counters. A ringer mode that this class forced is put
                        // back first, and the ringer flags are cleared, so the IDLE that follows an
                        // answered call leaves the ringer mode as it is.
                        lastRingerMode = Read.ReadLastRingerMode(context);
                        if(Read.ReadWasRinger(context) && lastRingerMode != -1) {
                            am.setRingerMode(lastRingerMode);
                        }
                        PhoneMap.clear();
                        NumberList.clear();
                        startTime = 0;
                        isWaitStarted = false;
                        LastPhNumber = "";
                        lastRingerMode = -1;
                        wasRingerModeChanged = false;

                        Write.WritePhoneMap(context, PhoneMap);

                        Write.WriteNumberList(context, NumberList);
                        Write.WriteStartTime(context, startTime);
                        Write.WriteIsWait(context, isWaitStarted);
                        Write.WriteLastPhNumber(context, LastPhNumber);
                        Write.WriteLastRingerMode(context, lastRingerMode);
                        Write.WriteWasRinger(context, wasRingerModeChanged);

                    }
                    lastState = currState;
                    Write.WriteLastState(context, lastState);
                }
            }

        }


    }

    /**
     * With the default threshold of 3, a number's first miss stores 1, the second 2, and the third
     * raises it to 3 and adds it to NumberList, so its fourth ring within the window gets through.
     * The threshold is compared only when an existing count is raised, and only for exact
     * equality.
     */
    private static void AddEntryToMap(String k,Context context)
    {
        // An empty number, such as the stored default, is never counted.
        if(k.length()==0)return;
        if(!PhoneMap.containsKey(k)) {
            PhoneMap.put(k,1);
        }
        else{
            int c = PhoneMap.get(k);
            PhoneMap.put(k, ++c);

            int MAX_CALL_COUNT = Read.ReadMaxCallCountService(context);

            if(c==MAX_CALL_COUNT)
            {
                // With contacts-only on, a number that reaches the threshold is listed only if the
                // contacts lookup finds it.
                if(Read.ReadIsOnlyContacts(context)){
                    if(isContactPresent(context,k) && !NumberList.contains(k))
                        NumberList.add(k);
                }
                else{
                    if(!NumberList.contains(k))
                        NumberList.add(k);
                }

            }
        }
    }

    /**
     * Looks the number up through the contacts phone-lookup filter; any returned row counts as a
     * match, and the cursor is closed before returning.
     */
    private static boolean isContactPresent(Context context, String number) {
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER };
        Cursor cur = context.getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
        try {
            if (cur.moveToFirst()) {
                return true;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return false;
    }
}
