package com.ralvaren.android.staff.n;

/**
 * Subclass of BaseModel that adds no fields or behaviour.
 */
public class PlainModel extends BaseModel {}
