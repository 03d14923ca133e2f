package com.torbero.sp.entity;

import java.io.Serializable;

/**
 * Empty Serializable type with no fields, so an instance carries no data of its own.
 */
public class InfoExt implements Serializable {


}
