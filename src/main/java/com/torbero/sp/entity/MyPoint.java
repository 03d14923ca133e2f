package com.torbero.sp.entity;

/**
 * Pairs a name with a score in two forms, a float point and a string score, which the class does
 * not keep in step.
 */
public class MyPoint {

	private String name;
	private float point;
	private String score;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getPoint() {
		return point;
	}

	public void setPoint(float point) {
		this.point = point;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
