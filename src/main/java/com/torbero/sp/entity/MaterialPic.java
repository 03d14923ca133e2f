package com.torbero.sp.entity;

import java.io.Serializable;

public class MaterialPic implements Serializable {

	public String url;
}
