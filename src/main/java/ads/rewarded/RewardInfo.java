/*
 * Carries reward details from the ad callbacks to RewardedListener.onRewardGranted.
 */
package ads.rewarded;

public class RewardInfo {
    public void addAmount(int amount) {

    }

    public void addLabel(String label) {

    }
}
