/*
 * Marker interface that declares no methods, so implementing it adds no behavior.
 */
package app.main.core.features.feed;

public interface ContentSplitter {

}
