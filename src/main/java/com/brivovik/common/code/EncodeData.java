package com.brivovik.common.code;

/**
 * Data prepared for encoding a contents type into a code. No contents type builds one yet.
 */
public class EncodeData {
}
