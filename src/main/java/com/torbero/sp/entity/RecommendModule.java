package com.torbero.sp.entity;

public class RecommendModule {


}
