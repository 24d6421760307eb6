package ir.tapsell.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Counts down to a time in the future on the main looper, with periodic tick callbacks.
 */
public abstract class CountDownTimer {

	/**
	 * Total duration of the countdown in millis
	 */
	private final long millisInFuture;

	/**
	 * The interval in millis that the user receives callbacks
	 */
	private final long countdownInterval;

	/**
	 * Absolute deadline on the elapsedRealtime clock, set by start(). Wall-clock changes do not
	 * move it.
	 */
	private long stopTimeInFuture;

	/**
	 * boolean representing if the timer was cancelled
	 */
	private boolean cancelled = false;

	/**
	 * While this is true, incoming messages return without rescheduling, so the countdown stops
	 * advancing.
	 */
	private boolean paused = false;

	/**
	 * @param millisInFuture    The number of millis in the future from the call
	 *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
	 *                          is called.
	 * @param countDownInterval The interval along the way to receive
	 *                          {@link #onTick(long)} callbacks.
	 */
	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countdownInterval = countDownInterval;
	}

	/**
	 * Cancel the countdown.
	 */
	public final void cancel() {
		handler.removeMessages(MSG);
		cancelled = true;
	}

	/**
	 * Start the countdown.
	 */
	public final synchronized CountDownTimer start() {
		// A zero or negative duration finishes at once on the calling thread, with no ticks.
		if (millisInFuture <= 0) {
			onFinish();
			return this;
		}
		stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
		// The first message is sent with no delay, so the first onTick comes at once with roughly
		// millisInFuture left.
		handler.sendMessage(handler.obtainMessage(MSG));
		cancelled = false;
		paused = false;
		return this;
	}

	public abstract void onTick(long millisUntilFinished);

	/**
	 * Callback fired when the time is up.
	 */
	public abstract void onFinish();

	private static final int MSG = 1;

	// handles counting down
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			// Uses the same monitor as start(), so a restart can't interleave with a tick.
			synchronized (CountDownTimer.this) {
				if (paused) {
					return;
				}

				final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();

				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < countdownInterval) {
					// no tick, just delay until done
					Message msg1 = obtainMessage(MSG);
					// The last stretch is shorter than one interval, so it ends in onFinish with
					// no extra tick.
					sendMessageDelayed(msg1, millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// take into account user's onTick taking time to execute
					long delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime();

					// special case: user's onTick took more than interval to
					// complete, skip to next interval
					while (delay < 0) delay += countdownInterval;

					// Checked after onTick, so calling cancel() from inside onTick stops the
					// rescheduling.
					if (cancelled) {
						return;
					}
					Message msg1 = obtainMessage(MSG);
					sendMessageDelayed(msg1, delay);
				}
			}
		}
	};
}
