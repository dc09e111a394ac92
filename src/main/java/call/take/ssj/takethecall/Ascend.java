/*
 * Raises the ring volume step by step. Each run lowers the divisor by one, sets the ring stream to
 * its maximum over that divisor, and schedules a fresh task two seconds later, until the divisor
 * reaches 1.
 */
package call.take.ssj.takethecall;

import android.media.AudioManager;

import java.util.Timer;
import java.util.TimerTask;

class Ascend extends TimerTask {
    AudioManager am;
    int ascendLevel;
    private static final String TAG = Ascend.class.getCanonicalName();

    public Ascend(AudioManager am,int ascendLevel)
    {
        this.am=am;
        this.ascendLevel=ascendLevel;
    }

    @Override
    public void run() {

        if(ascendLevel>1) {
            ascendLevel--;
            // With divisor 5 and a maximum of 7, integer division gives 1, 2, 3, then 7.
            am.setStreamVolume(AudioManager.STREAM_RING, am.getStreamMaxVolume(AudioManager.STREAM_RING) / ascendLevel, 0);
            Ascend ascendTask = new Ascend(am,ascendLevel);
            Timer t = new Timer();
            t.schedule(ascendTask, 2000L);
        }
    }
}
