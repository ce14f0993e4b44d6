/*
 * Declares a public class with no fields or methods beyond the default constructor.
 */
package com.belvatix.medical.modle;

public class ExchangeModle {

}
