package com.solnelix.android.entity;

/**
 * Only a parse target: no caller reads its results, so none is declared.
 */
public class TalkCountResult extends Result {

}
