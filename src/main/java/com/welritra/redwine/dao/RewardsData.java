/*
 * Declares a serializable type with no fields or methods.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

public class RewardsData implements Serializable{
	
}
