/*
 * Takes all its WeChat payment callback handling from AbsWXPayCallbackActivity and adds no members
 * of its own.
 */
package plus.H51F09683.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {}
