/*
 * Empty subclass of the share SDK's Weibo callback activity, inheriting all its behavior.
 */
package so.shanku.winewarehouse;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
