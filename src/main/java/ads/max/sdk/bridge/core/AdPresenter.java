package ads.max.sdk.bridge.core;

/**
 * What a banner offers beyond BaseAd: hiding it while it stays attached.
 */
public interface AdPresenter {
    /**
     * Only hides the banner; its view stays attached to its container.
     */
    void hide();
}
