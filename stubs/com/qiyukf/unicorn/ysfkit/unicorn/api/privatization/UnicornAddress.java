// Stand-in for the customer-service SDK (not served): the private-deployment
// server addresses value.
package com.qiyukf.unicorn.ysfkit.unicorn.api.privatization;

public class UnicornAddress {
    /** Address of the main service. */
    public String defaultUrl;
    /** Address of the data-analytics service. */
    public String daUrl;
}
