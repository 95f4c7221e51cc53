/*
 * Adds nothing to Base; subclasses get exactly Base's header and lifecycle behaviour.
 */
package com.solnelix.android.ui;

public class BaseMain extends Base {
}
