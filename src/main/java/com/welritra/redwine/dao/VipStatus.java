package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * data of VipResult; no caller reads its members.
 */
public class VipStatus implements Serializable {
    private static final long serialVersionUID = 1L;
}
