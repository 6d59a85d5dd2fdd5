// Stand-in (stubs/android) for an outside SDK that can't be had here; the class comment says which part.
package com.baidu.mapapi;

/*
 * Stand-in for the coordinate kinds of the outside map SDK, which can't be had (a device and its
 * provider's cloud).
 */
public enum CoordType {
    BD09LL
}
