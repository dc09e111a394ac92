/*
 * Static getters for the app's persisted settings and call-tracking state. Scalars come from one
 * private SharedPreferences file, each with a default for a missing key. The missed-call map and
 * number list are Java-serialized objects in private files and fall back to empty collections. The
 * wait and call-count settings each have two getters: one formats text for the settings screen,
 * the other returns the raw number for the broadcast receiver.
 */
package call.take.ssj.takethecall;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Read {
    /**
     * Name of the shared preferences file; the constants below are keys inside it, except the
     * phone-map and number-list names, which name private files.
     */
    private static final String PREF_NAME = "TakeThisCall";
    private static final String MAX_WAIT_FILENAME = "maxwaitfile";
    private static final String PHONEMAP_FILE_NAME = "phonemapfile";
    private static final String NUMLIST_FILE_NAME = "numlistfile";
    private static final String MAX_COUNT_FILENAME = "maxcountfile";
    private static final String IS_CONTACTS_FILENAME = "iscontactsfile";
    private static final String APP_ENABLED_FILENAME = "appenabledfile";
    private static final String ASCENDING_FILENAME = "ascendingfile";
    private static final String LAST_STATE_FILENAME = "laststatefile";
    private static final String LAST_NUMBER_FILENAME = "lastnumfile";
    private static final String START_TIME_FILENAME = "starttimefile";
    private static final String IS_WAIT_FILENAME = "iswaitfile";
    private static final String WAS_RINGER_FILENAME ="wasringerfile";
    private static final String LAST_RINGER_FILENAME = "lastringerfile";

    private static final String SWITCH_TO_RINGER_FILENAME = "switchtoringerfile";


    /**
     * Not instantiable; all access goes through the static methods.
     */
    private Read(){
    }


    /**
     * A fresh install reads false, so nothing is intercepted until the switch is turned on.
     */
    public static boolean ReadIsAppEnabled(Context context){
        boolean isAppEnabled;
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        isAppEnabled = settings.getBoolean(APP_ENABLED_FILENAME,false);
        return isAppEnabled;
    }



    public static String ReadMaxWaitDuration(Context context){
        /* In Minutes */
        long MAX_WAIT_DURATION;
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        // Stored in milliseconds, and the 300000 default is five minutes. The division truncates,
        // so 90000 would read as 1 minutes.
        MAX_WAIT_DURATION = settings.getLong(MAX_WAIT_FILENAME,300000L);
        String waitDuration =  Long.toString(MAX_WAIT_DURATION/60000);
        return waitDuration+" minutes";
    }


    /**
     * The same stored value in raw milliseconds, which the receiver compares against the time
     * since the first miss.
     */
    public static Long ReadMaxWaitDurationService(Context context){
        long MAX_WAIT_DURATION;
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        MAX_WAIT_DURATION = settings.getLong(MAX_WAIT_FILENAME,300000L);
        return MAX_WAIT_DURATION;
    }






    public static String ReadMaxCallCount(Context context){
        int MAX_CALL_COUNT;
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        // The default threshold is 3 missed calls.
        MAX_CALL_COUNT = settings.getInt(MAX_COUNT_FILENAME, 3);
        String callCount = Integer.toString(MAX_CALL_COUNT);
        return callCount+" missed calls";
    }


    public static int ReadMaxCallCountService(Context context){
        int MAX_CALL_COUNT;
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        MAX_CALL_COUNT = settings.getInt(MAX_COUNT_FILENAME, 3);
        return MAX_CALL_COUNT;
    }





    /**
     * False by default, so any number can reach the list.
     */
    public static boolean ReadIsOnlyContacts(Context context){
        boolean isOnlyContacts;
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        isOnlyContacts = settings.getBoolean(IS_CONTACTS_FILENAME,false);
        return isOnlyContacts;
    }


    public static boolean ReadIsAscendingEnabled(Context context){
        boolean isAscendingEnabled;

        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        isAscendingEnabled = settings.getBoolean(ASCENDING_FILENAME,false);
        return isAscendingEnabled;
    }



    /**
     * Any failure, including a missing file or a class mismatch, yields an empty list, so the
     * counting starts afresh.
     */
    public static ArrayList<String>ReadNumberList(Context context){
        ArrayList<String> Numlist;
        // Try-with-resources closes both streams whether or not the read succeeds.
        try(FileInputStream fis = context.openFileInput(NUMLIST_FILE_NAME);
            ObjectInputStream ois = new ObjectInputStream(fis))
        {
            // The cast is unchecked, so element types are not verified here.
            Numlist = (ArrayList<String>) ois.readObject();
        }
        catch(Exception e)
        {
            Numlist=new ArrayList<String>();
        }
        return Numlist;
    }


    /**
     * Like ReadNumberList, this returns an empty map on any read or cast failure.
     */
    public static HashMap<String,Integer>ReadPhoneMap(Context context){
        HashMap<String,Integer> PhoneMap;
        try(FileInputStream fis = context.openFileInput(PHONEMAP_FILE_NAME);
            ObjectInputStream ois = new ObjectInputStream(fis))
        {
            PhoneMap = (HashMap<String,Integer>) ois.readObject();
        }
        catch(Exception e)
        {
            PhoneMap=new HashMap<String,Integer>();
        }
        return PhoneMap;
    }

    public static String ReadLastState(Context context){
        String lastState;
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        // The empty default matches no TelephonyManager state, so the first broadcast after
        // install always passes the receiver's repeat check.
        lastState = settings.getString(LAST_STATE_FILENAME,"");
        return lastState;
    }

    public static String ReadLastPhNumber(Context context){
        String lastPhNumber;
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        // The empty default makes AddEntryToMap skip counting.
        lastPhNumber = settings.getString(LAST_NUMBER_FILENAME,"");
        return lastPhNumber;
    }


    public static Long ReadStartTime(Context context){
        long StartTime;
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        // A 0 default means no window is open; the receiver then sees a time difference equal to
        // the current epoch time, which counts as expired.
        StartTime = settings.getLong(START_TIME_FILENAME,0);
        return StartTime;
    }

    public static Boolean ReadIsWait(Context context){
        boolean IsWait;
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        // False until the first miss opens a wait window.
        IsWait = settings.getBoolean(IS_WAIT_FILENAME,false);
        return IsWait;
    }



    public static Boolean ReadWasRinger(Context context)
    {
        boolean wasRinger;
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        // True only while a normal ringer mode forced by the receiver is waiting to be restored.
        wasRinger = settings.getBoolean(WAS_RINGER_FILENAME,false);
        return wasRinger;
    }

    public static Integer ReadLastRingerMode(Context context)
    {
        int lastRinger;
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        // -1 means no mode was saved, and the receiver then skips restoring.
        lastRinger = settings.getInt(LAST_RINGER_FILENAME,-1);
        return lastRinger;
    }
}
