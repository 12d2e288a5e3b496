// Stand-in for AgentWeb (not served): a chrome-client middleware; AgentWeb calls the middlewares in
// the order they were added, and a callback that calls super goes on to the next one.
package com.just.agentweb;

public class MiddlewareWebChromeBase extends WebChromeClient {
}
