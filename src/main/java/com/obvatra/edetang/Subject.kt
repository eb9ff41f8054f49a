/*
 * Holds a numbered, named subject with start and end values.
 */
package com.obvatra.edetang

class Subject(val id: Int, val name: String, val start: Int, val end: Int) {}
