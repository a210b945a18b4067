/*
 * Takes all its WeChat OAuth callback handling from AbsWXCallbackActivity and adds no members of
 * its own.
 */
package plus.H51F09683.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {}
