/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.example.guardianangel;

public class AwakeService {

}
