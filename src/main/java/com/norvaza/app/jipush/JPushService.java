/*
 * Empty JCommonService subclass; all its behaviour comes from the JPush library.
 */
package com.norvaza.app.jipush;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
