/*
 * Empty subclass of BaseModel that adds no fields or behaviour of its own.
 */
package com.ralvaren.android.staff.model;

public class PlainModel extends BaseModel {}
