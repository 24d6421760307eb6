/*
 * Process-wide registry that maps an ad's suggestion id to the app's show listener and relays ad
 * lifecycle events to it. Each notify method checks for a listener, then hands the call to
 * TaskExecutor. The listener is looked up again when the task runs, so removing it in between
 * skips the callback. A single static reward listener receives show-finished events for rewarded
 * ads.
 */
package ir.tapsell.sdk.advertiser;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellRewardListener;
import ir.tapsell.sdk.threads.TaskExecutor;
import ir.tapsell.sdk.logging.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class TapsellShowListenerManager implements NoProguard {

  private static final String TAG = "TapsellShowListenerManager";
  /**
   * A second guard on top of the synchronized getInstance(). If acquire() is interrupted, the
   * failure is only logged and creation goes ahead.
   */
  private static final Semaphore instantiation_lock = new Semaphore(1);
  private static TapsellShowListenerManager instance = null;
  private final Map<String, TapsellAdShowListener> showListeners;
  /**
   * Static and shared by all instances, so setting it replaces any earlier reward listener for the
   * whole process.
   */
  static TapsellRewardListener listener;

  public TapsellShowListenerManager() {
    showListeners = Collections.synchronizedMap(new HashMap<String, TapsellAdShowListener>());
  }

  synchronized public static TapsellShowListenerManager getInstance() {
    if (instance == null) {
      try {
        instantiation_lock.acquire();
      } catch (Exception e) {
        Logger.log( TAG, e);
      }
      if (instance == null) {
        instance = new TapsellShowListenerManager();
      }
      instantiation_lock.release();
    }
    return instance;
  }

  /**
   * A null listener is ignored. A second listener for the same id replaces the first. Entries stay
   * until removeAdShowListener() is called.
   */
  public void subscribeAdShowCallbacks(String sid, TapsellAdShowListener listener) {
    if (listener != null)
      showListeners.put(sid, listener);
  }

  public void setAdRewardCallback(TapsellRewardListener listener){
    TapsellShowListenerManager.listener = listener;
  }

  /**
   * Does nothing unless the ad is rewarded and a show listener is registered for its id. In that
   * case the global reward listener is also only called, for example for suggestion id X, when
   * some listener was subscribed for X.
   */
  public void adShowFinished(final TapsellAd ad, final boolean shown) {
    if (ad != null && ad.getAdSuggestion() != null && ad.getAdSuggestion().getSuggestionId()!=null) {
      final String suggestionId = ad.getAdSuggestion().getSuggestionId().toString();
      if (ad.isRewardedAd() && showListeners.containsKey(suggestionId))
      TaskExecutor.execute(new Runnable() {
        @Override
        public void run() {
          TapsellAdShowListener sl = showListeners.get(suggestionId);
          if (sl != null) sl.onRewarded(shown);
          // Read into a local once so one value is used for both the null check and the call.
          TapsellRewardListener rewardListener = listener;
          if (rewardListener != null) {
            rewardListener.onAdShowFinished(ad,shown);
          }
        }
      });
    }
  }

  /**
   * Expects the ad, its suggestion and its id to be non-null. Both the no-arg and the ad-taking
   * onOpened overloads are called, in that order.
   */
  public void notifyAdOpened(final TapsellAd ad) {
    final String suggestionId = ad.getAdSuggestion().getSuggestionId().toString();
    if (showListeners.containsKey(suggestionId))
      TaskExecutor.execute(new Runnable() {
        @Override
        public void run() {
          TapsellAdShowListener sl = showListeners.get(suggestionId);
          if (sl != null) {
            sl.onOpened();
            sl.onOpened(ad);
          }
        }
      });
  }

  public void notifyAdClosed(final TapsellAd ad) {
    final String suggestionId = ad.getAdSuggestion().getSuggestionId().toString();
    if (showListeners.containsKey(suggestionId))
      TaskExecutor.execute(new Runnable() {
        @Override
        public void run() {
          TapsellAdShowListener sl = showListeners.get(suggestionId);
          if (sl != null) {
            sl.onClosed();
            sl.onClosed(ad);
          }
        }
      });
  }

  /**
   * Takes the id directly, for callers that may not have a TapsellAd. The listener always receives
   * the same fixed message.
   */
  public void notifyAdError(final String suggestionId) {
    if (showListeners.containsKey(suggestionId))
      TaskExecutor.execute(new Runnable() {
        @Override
        public void run() {
          TapsellAdShowListener sl = showListeners.get(suggestionId);
          if (sl != null)
            sl.onError("There was an unexpected error while trying to show the ad.");
        }
      });
  }

  public void notifyAdClicked(final TapsellAd ad) {
    final String suggestionId = ad.getAdSuggestion().getSuggestionId().toString();
    if (showListeners.containsKey(suggestionId))
      TaskExecutor.execute(new Runnable() {
        @Override
        public void run() {
          TapsellAdShowListener sl = showListeners.get(suggestionId);
          if (sl != null)
            sl.onAdClicked();
        }
      });
  }

  public void removeAdShowListener(String suggestionId) {
    showListeners.remove(suggestionId);
  }

}
