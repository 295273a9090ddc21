package com.dalvono.cma.theme;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;

/**
 * 主题资源抽象
 */
public interface IThemeSource {
	
	/**
	 * 获得资源输入流
	 * 
	 * @param app
	 * @return
	 */
	public InputStream getResourceInput(Context app);

	/**
	 * 关闭流并将资源移交给垃圾回收机制
	 */
	public void closeResource();

	/**
	 * 序列化资源信息到SharedPreferences
	 * 
	 * @param editor
	 */
	public void saveToSharedPreferences(SharedPreferences.Editor editor);

	/**
	 * 从SharedPreferences初始化资源信息
	 * 
	 * @param spf
	 */
	public void initFromSharedPreferences(SharedPreferences spf);
}
