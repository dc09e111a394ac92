package call.take.ssj.takethecall;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Write {
    private Write() {};
    // Constants for various data we need to store across actions
    private static final String PREF_NAME = "TakeThisCall";
    /**
     * Despite the FILENAME suffix, each constant from here on, except the two file names below, is
     * a key inside the single PREF_NAME preferences file. Renaming one leaves the value stored
     * under the old key unreadable.
     */
    private static final String APP_ENABLED_FILENAME = "appenabledfile";
    private static final String MAX_COUNT_FILENAME = "maxcountfile";
    private static final String IS_CONTACTS_FILENAME = "iscontactsfile";
    /**
     * These two name real files in app-private storage, written with Java serialization. Readers
     * must deserialize them as ArrayList<String> and HashMap<String, Integer>.
     */
    private static final String NUMLIST_FILE_NAME = "numlistfile";
    private static final String PHONEMAP_FILE_NAME = "phonemapfile";
    private static final String START_TIME_FILENAME = "starttimefile";
    private static final String LAST_NUMBER_FILENAME = "lastnumfile";
    private static final String LAST_STATE_FILENAME = "laststatefile";
    private static final String MAX_WAIT_FILENAME = "maxwaitfile";
    private static final String IS_WAIT_FILENAME = "iswaitfile";
    private static final String IS_ASCENDING_FILENAME = "ascendingfile";
    private static final String SWITCH_TO_RINGER_FILENAME = "switchtoringerfile";
    private static final String WAS_RINGER_FILENAME = "wasringerfile";
    private static final String LAST_RINGER_FILENAME = "lastringerfile";

    // Updates the enabled state of our app
    public static void WriteIsAppEnabled(Context context, boolean isEnabled){
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate read sees the new value.
        pref.edit().putBoolean(APP_ENABLED_FILENAME, isEnabled).apply();
    }

    // Updates the contacts-only setting
    public static void WriteIsContactsOnly(Context context, boolean isEnabled){
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putBoolean(IS_CONTACTS_FILENAME, isEnabled).apply();
    }

    // Stores the ringer mode to switch to
    public static void WriteRingerMode(Context context, int mode){
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(SWITCH_TO_RINGER_FILENAME, mode).apply();
    }

    // Updates the number of missed calls
    public static void WriteMissedCalls(Context context, int calls){
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The missed-call count is stored under the MAX_COUNT key, so readers must use that same
        // key.
        pref.edit().putInt(MAX_COUNT_FILENAME, calls).apply();
    }

    // Updates the maximum wait duration
    public static void WriteMaxWaitDuration(Context context, long duration){
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putLong(MAX_WAIT_FILENAME, duration).apply();
    }

    // Stores the list of numbers
    public static void WriteNumberList(Context context, ArrayList<String> NumberList) {
        // Any exception is swallowed, so the caller gets no signal that the list was not saved.
        try {
            // MODE_PRIVATE truncates the file on open, so each call replaces the whole stored list
            // rather than appending to it.
            FileOutputStream fs = context.openFileOutput(NUMLIST_FILE_NAME, context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fs);
            oos.writeObject(NumberList);
            oos.close();
        } catch (Exception e) {
            // do nothing if we cannot write into the list file
        }
    }

    // Stores the count for each phone number
    public static void WritePhoneMap(Context context, HashMap<String, Integer> PhoneMap) {
        try {
            // As with the number list, each call replaces the whole stored map.
            FileOutputStream fos = context.openFileOutput(PHONEMAP_FILE_NAME, context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(PhoneMap);
            oos.close();
        } catch (Exception e) {
            // do nothing if we cannot write into the map file
        }
    }

    // Stores the last recorded state
    public static void WriteLastState(Context context, String lastState) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(LAST_STATE_FILENAME, lastState).apply();
    }

    // Stores the starttime for the call
    public static void WriteStartTime(Context context, Long startTime) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor pref_editor = pref.edit();
        // The Long is unboxed here, so a null startTime throws NullPointerException, which this
        // method does not catch.
        pref_editor.putLong(START_TIME_FILENAME, startTime).apply();
    }

    // Stores whether wait is active or not
    public static void WriteIsWait(Context context, Boolean isWaitStarted) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor pref_editor = pref.edit();
        // A null Boolean throws NullPointerException on unboxing. The same holds in
        // writeIsAscending and WriteWasRinger.
        pref_editor.putBoolean(IS_WAIT_FILENAME, isWaitStarted).apply();
    }

    // Stores whether ascending mode is active or not
    public static void writeIsAscending(Context context, Boolean isAscending) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_ASCENDING_FILENAME, isAscending).apply();
    }

    // Stores whether the ringer mode was changed by our app or not
    public static void WriteWasRinger(Context context, Boolean wasRingerModeChanged) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor pref_editor = pref.edit();
        pref_editor.putBoolean(WAS_RINGER_FILENAME, wasRingerModeChanged).apply();
    }

    // Stores the previous ringer mode
    public static void WriteLastRingerMode(Context context, int lastRingerMode) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(LAST_RINGER_FILENAME, lastRingerMode).apply();
    }

    // Stores the last phone number
    public static void WriteLastPhNumber(Context context, String LastPhNumber) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(LAST_NUMBER_FILENAME, LastPhNumber).apply();
    }
}
