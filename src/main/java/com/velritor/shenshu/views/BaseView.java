/*
 * Abstract base whose constructor calls initView before any subclass field initializers run.
 */
package com.velritor.shenshu.views;

public abstract class BaseView {
	
	public BaseView(){
		initView();
	}
	
	public abstract void initView();

}
