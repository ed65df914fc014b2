/*
 * Names the three sound kinds, such as CLICK, that screens pass to Game.playButtonSound.
 */
package net.prirenia.switzerlandcantons;

enum SoundType {
    CLICK,
    RIGHT,
    WRONG
}
