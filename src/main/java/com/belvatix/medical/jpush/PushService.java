package com.belvatix.medical.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * Push服务
 */
public class PushService extends  JCommonService {
}
