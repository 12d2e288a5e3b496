// Stand-in for AgentWeb (not served): loads pages into AgentWeb's WebView.
package com.just.agentweb;

public interface IUrlLoader {
    /** Loads {@code url}; null or empty is ignored. */
    void loadUrl(String url);

    void reload();
}
