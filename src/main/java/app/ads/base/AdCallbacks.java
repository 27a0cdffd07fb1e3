/*
 * Base for ad lifecycle callbacks: subclasses must handle load failure, click and display failure,
 * while load, display and hide default to doing nothing.
 */
package app.ads.base;

public abstract class AdCallbacks {

    public abstract void onLoadFailed(String adUnitId, String code);

    public abstract void onClicked();

    public void onLoaded() {

    }

    public void onDisplayed() {

    }

    public void onHidden() {
        
    }

    public abstract void onDisplayFailed(String adUnitId, String code);
}
