/*
 * An empty Serializable type that declares no fields or methods of its own.
 */
package com.torbero.sp.entity;

import java.io.Serializable;

public class LinkInfo implements Serializable {


}
