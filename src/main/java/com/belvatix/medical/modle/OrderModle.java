/*
 * Empty class with no fields or methods; an instance carries no data.
 */
package com.belvatix.medical.modle;

public class OrderModle {
}
