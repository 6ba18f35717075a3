/*
 * Declares an activity with no members of its own; all behavior comes from BaseActivity.
 */
package com.ixtatec.assistant.arrow.io.cn.wxapi;

import com.ixtatec.assistant.sdk.BaseActivity;

public class WXEntryActivity extends BaseActivity {
}
