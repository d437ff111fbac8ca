/*
 * Serializable update options; the three flags start false, and the name and title start null.
 */
package com.galrarel.tech.update;

import java.io.Serializable;

class UpdateConfig implements Serializable {
    boolean mShowNotify = false;
    boolean mAutoInstall = false;
    boolean mOnlyWifi = false;
    String mFileName;
    String mTitle;
}
