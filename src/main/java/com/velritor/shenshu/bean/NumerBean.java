/*
 * Plain data holder for an id, a title and a description, all strings.
 */
package com.velritor.shenshu.bean;

public class NumerBean {
    public String id;
    public String title;
    public String description;

}
