/*
 * Extends Base with a public isNew flag that is set true on every creation.
 */
package com.solnelix.android.ui;

import android.os.Bundle;

public class BaseTudo extends Base {

    public boolean isNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNew = true;

    }





}
