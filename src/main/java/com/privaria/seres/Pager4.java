/*
 * Sets up a BasePager to show path /p/b/myseres as page index 3.
 */
package com.privaria.seres;

import android.content.Context;

public class Pager4 extends BasePager {

    public Pager4(Context context) {
        super(context);

        this.path = "/p/b/myseres";
        this.index = 3;
    }

}
