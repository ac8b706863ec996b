// Stand-in for the Umeng social share SDK's RequestType: the kind of service asked of UMServiceFactory.
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
