// Stand-in for AgentWeb (not served): adds Java objects to AgentWeb's WebView as JavaScript
// interfaces.
package com.just.agentweb;

public interface JsInterfaceHolder {
    /** Exposes {@code object} to pages as {@code window.<name>}; returns this for chaining. */
    JsInterfaceHolder addJavaObject(String name, Object object);
}
