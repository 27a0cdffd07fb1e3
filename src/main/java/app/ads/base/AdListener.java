/*
 * Marker subtype of SimpleAdListener that adds nothing, so implementations need only onAdEvent.
 */
package app.ads.base;

public interface AdListener extends SimpleAdListener {
    
}
