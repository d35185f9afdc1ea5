package com.alnonix.nametattoo.artphotoeditor.Data;

/**
 * One element of Exit's list. Nothing reads a member of it, so it holds none.
 */
public class Ads {
}
