/*
 * A welfare level with an icon, an int is_expect, a can_use flag and a list of nested Item
 * entries.
 */
package com.torbero.sp.entity;

import java.util.List;

public class WelfareLevel {

	private String icon;
	private int is_expect;
	private List<Item> list;
	private boolean can_use;

	public String getIcon() {
		return icon;
	}

	public int getIs_expect() {
		return is_expect;
	}

	public List<Item> getList() {
		return list;
	}

	public boolean isCan_use() {
		return can_use;
	}

	/**
	 * This member class shadows the package's own Item type. Inside WelfareLevel, including the
	 * list field above, the bare name Item means this nested class.
	 */
	public static class Item {
		private String end_day;
		private int go_type;
		private String icon;
		private String id;
		private String start_day;
		private int status;
		private String title;
		private String url;
		private String warn;

		public String getEnd_day() {
			return end_day;
		}

		public int getGo_type() {
			return go_type;
		}

		public String getIcon() {
			return icon;
		}

		public String getId() {
			return id;
		}

		public String getStart_day() {
			return start_day;
		}

		public int getStatus() {
			return status;
		}

		/**
		 * status is the only Item field with a setter, so it is the one value a caller can change
		 * once the object has been filled.
		 */
		public void setStatus(int status) {
			this.status = status;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public String getWarn() {
			return warn;
		}
	}
}
