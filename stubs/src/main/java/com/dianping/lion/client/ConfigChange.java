package com.dianping.lion.client;

/**
 * 配置客户端的替身(stand-in): 配置变更监听。真正的客户端放到classpath上即取代它
 */
public interface ConfigChange {

	void onChange(String key, String value);

}
