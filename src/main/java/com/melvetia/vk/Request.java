package com.melvetia.vk;

/**
 * Empty base type; ComplexRq holds any subclass in its array, including another ComplexRq.
 */
public class Request {
}
