/*
 * Static helpers that put a fragment into a container view, each in its own transaction committed
 * at once. The add variants commit with commit(), and the replace variants use
 * commitAllowingStateLoss(), so only replace works after the host's state is saved. The backStack
 * flag records the transaction under the same tag, so Back undoes it.
 */
package com.calrelor.im.droid.presentation.utilities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ActivityUtils {

    public static void addFragmentToActivity (FragmentManager fragmentManager,
                                              Fragment fragment, int frameId, String tag) {
        // commit() throws IllegalStateException if the activity state has already been saved.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment, tag);
        transaction.commit();
    }

    public static void replaceFragmentToActivity(FragmentManager fragmentManager,
                                                 Fragment fragment, int frameId, String tag) {
        // Delegates without adding to the back stack.
        replaceFragmentToActivity(fragmentManager, fragment, frameId, tag, false);
    }

    public static void replaceFragmentToActivity(FragmentManager fragmentManager,
                                                 Fragment fragment, int frameId, String tag, boolean backStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(frameId, fragment, tag);
        if (backStack) {
            transaction.addToBackStack(tag);
        }
        // Unlike the add variants, this does not throw after state is saved; the change can be
        // lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public static void addFragmentToActivity(FragmentManager fragmentManager,
                                             Fragment fragment, int frameId, String tag, boolean backStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment, tag);
        if (backStack) {
            // The tag also names the back stack entry, which allows popping back to it by name.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }


    public static void addFragmentToActivity (FragmentManager fragmentManager,
                                             Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // No tag is given, so the fragment cannot be found later by tag.
        transaction.add(frameId, fragment);
        transaction.commit();
    }
}
