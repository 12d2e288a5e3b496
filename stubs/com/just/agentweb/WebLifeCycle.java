// Stand-in for AgentWeb (not served): passes the host's lifecycle on to AgentWeb's WebView.
package com.just.agentweb;

public interface WebLifeCycle {
    void onResume();

    void onPause();

    /** Removes the WebView from its parent and destroys it. */
    void onDestroy();
}
