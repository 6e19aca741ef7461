package com.lorleza.wlan.sdk.api;

/**
 * The shop behind an access point, as the SDK's server describes it.
 */
public class MerchantInfo {
	public String storeName;
	public String storePhone;
	public String storeAddr;
	public String category;
	public String scene;
	public String sceneStrategy;
	public String sceneType;
	public String location;
	public String logoUrl;
	public String serviceUrl;
	public String serviceImageUrl;
	public String serviceType;
	public String apCertification;
	public String serviceModelId;
}
