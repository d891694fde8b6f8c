package com.welritra.redwine.dao;

/**
 * Answer that carries only code and msg.
 */
public class MyRelust extends MyResult {
}
