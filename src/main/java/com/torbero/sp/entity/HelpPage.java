/*
 * Pairs each help screen with a fragment class and a numeric index, and finds a screen by that
 * index.
 */
package com.torbero.sp.entity;

import com.torbero.sp.fragment.HelpGroupFragment;
import com.torbero.sp.fragment.HelpHomeFragment;
import com.torbero.sp.fragment.HelpMagazineContentFragment;
import com.torbero.sp.fragment.HelpMagezineFragment;

public enum HelpPage {

	HOME(0,HelpHomeFragment.class),GROUP(1,HelpGroupFragment.class),MAGAZINE(2,HelpMagezineFragment.class),GROUPINFO(3,HelpMagazineContentFragment.class);

	private Class<?> clazz;
	private int index;
	
	private HelpPage(int index,Class<?> clazz){
		this.clazz = clazz;
		this.index = index;
	}
	
	public Class<?> getClazz() {
		return clazz;
	}

	/**
	 * Enum constants are single shared instances, so this setter and setIndex change the value for
	 * every user.
	 */
	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	
	/**
	 * Scans values() in declaration order and returns the first match, or null for an index no
	 * page has, such as 4.
	 */
	public static HelpPage getPageByIndex(int index){
		for(HelpPage page:HelpPage.values()){
			if(page.getIndex() == index)
				return page;
		}
		
		return null;
		
	}

	
}
