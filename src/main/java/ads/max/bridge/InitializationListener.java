/*
 * Single-method callback that AdSdkManager runs when SDK initialization is complete.
 */
package ads.max.bridge;

public interface InitializationListener {
    void onInitializationComplete();
}
