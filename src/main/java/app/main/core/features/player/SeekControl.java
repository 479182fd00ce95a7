/*
 * Targets for moving through a site's posts; CURR means no move.
 */
package app.main.core.features.player;

public interface SeekControl {

    enum SeekTarget { PREV, CURR, NEXT, REWIND }}
