/*
 * Single-method listener whose onAdEvent carries no data about the event.
 */
package app.ads.base;

public interface SimpleAdListener {

    void onAdEvent();
}
