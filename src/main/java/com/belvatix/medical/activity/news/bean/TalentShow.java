/*
 * Empty type; an adapter cell carries nothing from it.
 */
package com.belvatix.medical.activity.news.bean;

public class TalentShow {
}
