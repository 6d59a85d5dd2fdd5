/*
 * Plain field holder for one geocoded address component: its two names and its types.
 */
package com.IXTATIX.Google;

public class Address_components {
    public String long_name;
    public String short_name;
    public String[] types;
}
