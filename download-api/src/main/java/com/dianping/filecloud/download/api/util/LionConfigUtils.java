/*
 * Reads configuration through an optional Lion client loaded by reflection, so the code runs
 * without that library. A lazily created singleton looks up ConfigCache and its getProperty method
 * once. When the class or methods are absent, the fields stay null and every lookup returns the
 * caller's default. Change listeners are bridged by wrapping a LionConfigChange in a dynamic proxy
 * that implements the client's ConfigChange interface.
 */
package com.dianping.filecloud.download.api.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class LionConfigUtils {

	private Method lionMethod;

	private Object lionClient;

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully initialised
	 * instance.
	 */
	private static volatile LionConfigUtils instance = null;

	private LionConfigUtils() {
	}

	public interface LionConfigChange {
		public void onChange(String key, String value);
	}

	public static LionConfigUtils getInstance() {
		if (instance == null) {
			synchronized (LionConfigUtils.class) {
				if (instance == null) {
					// 初始化完成后再发布实例
					LionConfigUtils created = new LionConfigUtils();
					created.init();
					// Assigned only after init, so threads reading the volatile field see the
					// fields init set.
					instance = created;
				}
			}
		}
		return instance;
	}

	// 通过反射加载Lion客户端，类不存在时保持未配置状态
	private void init() {
		Class<?> configCacheClass;
		try {
			configCacheClass = Class.forName("com.dianping.lion.client.ConfigCache");
			if (configCacheClass != null) {
				Method getInstMethod = configCacheClass.getMethod("getInstance");
				this.lionMethod = configCacheClass.getMethod("getProperty", String.class);
				// getInstance is static, so the receiver passed to invoke is ignored.
				this.lionClient = getInstMethod.invoke(configCacheClass);
			}
		} catch (Exception e) {
		}
	}

	public String getProperty(String key) {
		return this.getProperty(key, null);
	}

	public String getProperty(String key, String defaultValue) {
		Object configVal = null;
		if (lionClient != null) {
			try {
				configVal = lionMethod.invoke(lionClient, key);
			} catch (Exception e) {
			}
		}

		// A failed or null lookup yields defaultValue; otherwise the value's toString().
		return configVal != null ? configVal.toString() : defaultValue;
	}

	public void addChange(LionConfigChange change) {
		// Without a client the listener is dropped.
		if (lionClient == null) {
			return;
		}

		try {
			Class<?> configCacheClass = Class.forName("com.dianping.lion.client.ConfigCache");
			Class<?> configChangeIface = Class.forName("com.dianping.lion.client.ConfigChange");
			Method addChangeMethod = configCacheClass.getMethod("addChange", configChangeIface);
			addChangeMethod.invoke(lionClient,
					Proxy.newProxyInstance(LionConfigUtils.class.getClassLoader(),
							new Class[] { configChangeIface }, new ProxyInvoker(change)));
		} catch (Exception e) {
		}
	}

	private class ProxyInvoker implements InvocationHandler {

		private LionConfigChange listener;

		public ProxyInvoker(LionConfigChange listener) {
			this.listener = listener;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Class<?> configChangeIface = Class.forName("com.dianping.lion.client.ConfigChange");
			Method onChangeMethod = configChangeIface.getMethod("onChange", String.class, String.class);
			// Only onChange calls reach the listener, and only when one was given; every call
			// returns null.
			if (method.equals(onChangeMethod) && listener != null) {
				String key = (String) args[0];
				String value = (String) args[1];
				listener.onChange(key, value);
			}
			return null;
		}
	}

}
