package com.dianping.lion.client;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 配置客户端的替身(stand-in),只有LionConfigUtils调用的成员; 配置服务器的一方由setProperty扮演。真正的客户端放到classpath上即取代它
 */
public class ConfigCache {

	private static final ConfigCache INSTANCE = new ConfigCache();

	private final Map<String, String> properties = new ConcurrentHashMap<String, String>();

	// 用列表保存: LionConfigUtils传入的代理对hashCode返回null, 不能放进散列集合
	private final List<ConfigChange> changes = new CopyOnWriteArrayList<ConfigChange>();

	public static ConfigCache getInstance() {
		return INSTANCE;
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public void addChange(ConfigChange change) {
		changes.add(change);
	}

	/**
	 * 设置配置值,并通知所有监听
	 */
	public void setProperty(String key, String value) {
		properties.put(key, value);
		for (ConfigChange change : changes) {
			change.onChange(key, value);
		}
	}

}
