/*
 * Subclasses the library's Weibo share callback activity, adding and overriding nothing.
 */
package com.tordanix.msite;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
