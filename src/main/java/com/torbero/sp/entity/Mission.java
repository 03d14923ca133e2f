package com.torbero.sp.entity;

/**
 * Describes one task: title, intro, icon, rewards kept as text, progress as complete out of total,
 * and what to show or open on tap. It has getters only, so code outside the class cannot change a
 * mission through its methods.
 */
public class Mission {

	private int alert_go_type;
	private String alert_msg;
	private String button_text;
	/**
	 * complete and total are ints starting at 0; nothing here checks complete against total, so a
	 * progress ratio must guard against a total of 0.
	 */
	private int complete;
	private String exp;
	private int go_type;
	private String icon;
	private String id;
	private String intro;
	private String money;
	private String pop_msg;
	private String tag_pic;
	private String title;
	private int total;
	private boolean finish;
	/**
	 * finish and is_high_light start false; is_high_light is read through is_high_light(), not the
	 * isX form.
	 */
	private boolean is_high_light;

	public int getAlert_go_type() {
		return alert_go_type;
	}

	public String getAlert_msg() {
		return alert_msg;
	}

	public String getButton_text() {
		return button_text;
	}

	public int getComplete() {
		return complete;
	}

	public String getExp() {
		return exp;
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

	public String getIntro() {
		return intro;
	}

	public String getMoney() {
		return money;
	}

	public String getPop_msg() {
		return pop_msg;
	}

	public String getTag_pic() {
		return tag_pic;
	}

	public String getTitle() {
		return title;
	}

	public int getTotal() {
		return total;
	}

	public boolean isFinish() {
		return finish;
	}

	public boolean is_high_light() {
		return is_high_light;
	}
}
