/*
 * Holds a name, number and sortKey that are set once in the constructor, with no accessors.
 */
package cn.callatec.app.activity.job;

/**
 * 通讯录中的一个联系人：名字、号码和排序用的关键字。
 */
public class Contact {
    private String name;
    private String number;
    private String sortKey;

    public Contact(String name, String number, String sortKey) {
        this.name = name;
        this.number = number;
        this.sortKey = sortKey;
    }
}
