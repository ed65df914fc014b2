/*
 * Five quiz modes, which Game maps to column-name suffixes.
 */
package net.prirenia.switzerlandcantons;

enum MainGameMode {
    STATE_NAME_BY_MAP,
    CAPITAL_NAME_BY_MAP,
    STATE_NAME_BY_FLAG,
    CAPITAL_NAME_BY_FLAG,
    STATE_NAME_BY_POST_CODE
}
