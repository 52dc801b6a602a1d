// Stand-in for WeChat's SDK (not served by any registry): WeChat is not on this machine, nothing is sent or paid.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
