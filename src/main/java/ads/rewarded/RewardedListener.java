/*
 * App-facing callbacks that add video start, video completion and reward grant to AdCallbacks.
 */
package ads.rewarded;

import app.ads.base.AdCallbacks;

public abstract class RewardedListener extends AdCallbacks {
    public abstract void onVideoStarted();

    public abstract void onVideoCompleted();

    public abstract void onRewardGranted(RewardInfo rewardInfo);
}
