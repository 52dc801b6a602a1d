// Stand-in for WeChat's SDK (not served by any registry): WeChat is not on this machine, nothing is sent or paid.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
