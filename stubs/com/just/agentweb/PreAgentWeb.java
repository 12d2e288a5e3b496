// Stand-in for AgentWeb (not served): a built AgentWeb whose page is not loaded yet.
package com.just.agentweb;

public class PreAgentWeb {
    private final AgentWeb agentWeb;
    private boolean ready;

    PreAgentWeb(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    /** Applies the default WebView settings; done once. */
    public PreAgentWeb ready() {
        if (!ready) {
            agentWeb.applyDefaultSettings();
            ready = true;
        }
        return this;
    }

    /** Makes ready if not yet, loads {@code url} (nothing when null or empty) and returns the AgentWeb. */
    public AgentWeb go(String url) {
        ready();
        agentWeb.getUrlLoader().loadUrl(url);
        return agentWeb;
    }
}
