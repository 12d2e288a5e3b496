/*
 * Declares one key-down callback for fragments, shaped like Activity.onKeyDown with a key code, an
 * event and a boolean result.
 */
package com.calrelor.im.droid.presentation.extensions.common;

import android.view.KeyEvent;

public interface FragmentKeyDown {
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event);
}
