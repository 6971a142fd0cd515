package com.example.mls.mdspaipan.Util;

/**
 * Empty class with no members.
 */
public class Placeholder {
}
