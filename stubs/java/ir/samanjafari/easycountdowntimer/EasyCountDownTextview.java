// Stand-in for the library ir.samanjafari.easycountdowntimer (EasyCountDownTimer), which no registry serves.
package ir.samanjafari.easycountdowntimer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A text view that counts a given time down to zero and shows the time left.
 * setTime starts the countdown (a running one is cancelled first), stopTimer cancels it.
 * Every second the listener gets onTick(millis left); at zero it gets onFinish.
 * Days and hours are shown only when setShowDays / setShowHours(true); a hidden unit is counted
 * into the next one shown. showOnlySecond(true) shows the whole time left in seconds.
 */
public class EasyCountDownTextview extends TextView {
    private static final long SECOND = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTimerTick();
        }
    };

    private CountDownInterface countDownInterface;
    private boolean showDays = false;
    private boolean showHours = false;
    private boolean onlySecond = false;
    private boolean running = false;
    private long endTime;
    private long millisLeft;

    public EasyCountDownTextview(Context context) {
        super(context);
    }

    public EasyCountDownTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyCountDownTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTime(int days, int hours, int minutes, int seconds) {
        stopTimer();

        millisLeft = ((((days * 24L) + hours) * 60L + minutes) * 60L + seconds) * SECOND;
        endTime = SystemClock.elapsedRealtime() + millisLeft;
        running = true;
        showTimeLeft();

        handler.postDelayed(tick, Math.min(SECOND, millisLeft));
    }

    public void setOnTick(CountDownInterface countDownInterface) {
        this.countDownInterface = countDownInterface;
    }

    public void setShowDays(boolean showDays) {
        this.showDays = showDays;
        showTimeLeft();
    }

    public void setShowHours(boolean showHours) {
        this.showHours = showHours;
        showTimeLeft();
    }

    public void showOnlySecond(boolean onlySecond) {
        this.onlySecond = onlySecond;
        showTimeLeft();
    }

    public void stopTimer() {
        handler.removeCallbacks(tick);
        running = false;
    }

    private void onTimerTick() {
        if (!running) {
            return;
        }

        millisLeft = Math.max(0L, endTime - SystemClock.elapsedRealtime());
        showTimeLeft();

        if (millisLeft == 0L) {
            running = false;
            if (countDownInterface != null) {
                countDownInterface.onFinish();
            }
            return;
        }

        if (countDownInterface != null) {
            countDownInterface.onTick(millisLeft);
        }

        // next tick on the next whole second left
        long delay = millisLeft % SECOND;
        handler.postDelayed(tick, delay == 0L ? SECOND : delay);
    }

    private void showTimeLeft() {
        long left = (millisLeft + SECOND - 1) / SECOND; // whole seconds left, rounded up

        if (onlySecond) {
            setText(String.format(Locale.US, "%02d", left));
            return;
        }

        long days = 0;
        long hours = 0;
        if (showDays) {
            days = left / 86400;
            left = left % 86400;
        }
        if (showHours) {
            hours = left / 3600;
            left = left % 3600;
        }
        long minutes = left / 60;
        long seconds = left % 60;

        StringBuilder text = new StringBuilder();
        if (showDays) {
            text.append(String.format(Locale.US, "%02d:", days));
        }
        if (showHours) {
            text.append(String.format(Locale.US, "%02d:", hours));
        }
        text.append(String.format(Locale.US, "%02d:%02d", minutes, seconds));
        setText(text);
    }
}
