/*
 * Base class for HTTP protocol requests built on HttpTaskRunner, where subclasses override setUrl
 * and setArgs and may set ptype to send it as a URL extra.
 */
package com.jd.lib.icssdk.http.base;

import android.text.TextUtils;

import java.lang.reflect.Type;

import jd.cdyjy.jimcore.http.HttpTaskRunner;

public class TBaseProtocol extends HttpTaskRunner {

	public String ptype;

	public TBaseProtocol(Type entityType) {
		super(entityType);
	}

	public TBaseProtocol(Type entityType, boolean isUploadExce) {
		super(entityType, isUploadExce);
	}

	/**
	 * 每个子类都实现此方法，设置url及参数
	 */
	protected void setUrl(){
		
	}

	/**
	 * 每个子类都实现此方法，设置url及参数
	 */
	public void setArgs(Object... args){
		
	}
	
	@Override
	public void putUrlSubjoins() {
		// A null or empty ptype is skipped, so no blank "ptype" parameter is added.
		if (!TextUtils.isEmpty(ptype))
			this.putUrlSubjoin("ptype", ptype);

	}
}
