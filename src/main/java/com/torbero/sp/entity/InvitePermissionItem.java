package com.torbero.sp.entity;

/**
 * Reports invite permission: whether it is granted, plus current and total counts, both kept as
 * text.
 */
public class InvitePermissionItem {

	private String current_num;
	private String total_num;
	/**
	 * Defaults to false, so a missing value reads as no permission.
	 */
	private boolean is_have_permission;

	public String getCurrent_num() {
		return current_num;
	}

	public void setCurrent_num(String current_num) {
		this.current_num = current_num;
	}

	public String getTotal_num() {
		return total_num;
	}

	public void setTotal_num(String total_num) {
		this.total_num = total_num;
	}

	public boolean isIs_have_permission() {
		return is_have_permission;
	}

	public void setIs_have_permission(boolean is_have_permission) {
		this.is_have_permission = is_have_permission;
	}
}
