package com.garbevia.bestring.webservices.responses;

/**
 * For responses with no actual content, can use this.
 */
public class GenericResponse extends FCSResponse<String> { }
