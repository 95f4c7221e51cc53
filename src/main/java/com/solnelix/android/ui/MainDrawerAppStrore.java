package com.solnelix.android.ui;

/**
 * The "featured" main screen (进精选界面), used only when AppContext.afterCheck() is false; it
 * shows the same main screen.
 */
public class MainDrawerAppStrore extends MainInfoListActivity {
}
