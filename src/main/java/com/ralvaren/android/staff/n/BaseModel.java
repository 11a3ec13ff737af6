package com.ralvaren.android.staff.n;

/**
 * Common supertype of PlainModel and SyncedModel. It declares no members.
 */
public class BaseModel {}
