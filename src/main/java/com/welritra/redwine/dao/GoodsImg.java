/*
 * Serializable type that declares nothing besides its serialVersionUID.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

public class GoodsImg implements Serializable {

	private static final long serialVersionUID = 1L;

}
