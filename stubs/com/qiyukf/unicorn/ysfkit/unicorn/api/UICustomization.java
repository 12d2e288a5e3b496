// Stand-in for the customer-service SDK (not served): the chat-screen look
// customization value; the app sets no field of it.
package com.qiyukf.unicorn.ysfkit.unicorn.api;

/** Chat-screen customization; empty here because the app only creates a default one. */
public class UICustomization {
}
