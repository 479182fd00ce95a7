/*
 * Lets TitleUtils read a title to show from any object that has one.
 */
package app.knowledge;

/**
 * Anything that has a title to show.
 */
public interface TitleSource {
    String getTitle();
}
