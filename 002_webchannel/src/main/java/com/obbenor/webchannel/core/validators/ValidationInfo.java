package com.obbenor.webchannel.core.validators;

import java.util.ArrayList;
import java.util.List;

/**
 * The validation result of a form: the field errors found, in the order they were added, and
 * their count. It is the JSON answer of the AJAX validation.
 */
public class ValidationInfo {
    /**
     * The count is kept apart from the list.
     */
    private List<ValidationEntry> list = new ArrayList<ValidationEntry>();
    private int count = 0;

    public void add(ValidationEntry entry) {
        list.add(entry);
        count++;
    }

    public int getCount() {
        return count;
    }

    /**
     * This replaces the count without touching the list, so afterwards the count need not match
     * the list size.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public List<ValidationEntry> getList() {
        return list;
    }
}
