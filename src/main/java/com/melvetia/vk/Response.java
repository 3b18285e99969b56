package com.melvetia.vk;

/**
 * Empty base type; ComplexRs holds any subclass in its array, including another ComplexRs.
 */
public class Response {
}
