// Stand-in for the library ir.samanjafari.easycountdowntimer (EasyCountDownTimer), which no registry serves.
package ir.samanjafari.easycountdowntimer;

/**
 * Listener of an {@link EasyCountDownTextview}: onTick gets the milliseconds left, onFinish is
 * called once when the time has run out.
 */
public interface CountDownInterface {
    void onTick(long millisLeft);

    void onFinish();
}
