/*
 * Contact subtype that passes name, number and sortKey to the Contact constructor and adds no
 * state of its own.
 */
package cn.callatec.app.activity.job;

public class SortModel extends Contact {
    public SortModel(String name, String number,String sortKey) {
        super(name, number,sortKey);
    }

}
