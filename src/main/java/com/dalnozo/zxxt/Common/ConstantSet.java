/*
 * Holds one-element arrays of start-page and logo drawables, plus a color style name and an index
 * constant.
 */
package com.dalnozo.zxxt.Common;

import com.dalnozo.zxxt.R;

public class ConstantSet {
    public static final int[] statrtPageArr = new int[]{
            R.drawable.start_page
    };
    public static final int[] iconArr = new int[]{
            R.drawable.zxxt_logo
    };
    public static final String COLOR_STYLE = "red";
    public static final int ARR_ID = 0;
}
