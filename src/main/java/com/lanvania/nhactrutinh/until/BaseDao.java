package com.lanvania.nhactrutinh.until;

/**
 * Base of the classes that write the app's tables through a DatabaseHelper.
 */
public class BaseDao {
}
