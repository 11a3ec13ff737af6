/*
 * Empty root class with no fields or methods, extended by PlainModel and SyncedModel.
 */
package com.ralvaren.android.staff.model;

public class BaseModel {}
