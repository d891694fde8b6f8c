/*
 * Serializable marker type with no fields or methods of its own.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

public class GoodsList implements Serializable {
}
