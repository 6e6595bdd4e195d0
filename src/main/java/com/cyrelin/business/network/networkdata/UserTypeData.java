package com.cyrelin.business.network.networkdata;

/**
 * One explore category: its id is sent back as categoryId, its name is the tab text.
 */
public class UserTypeData {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
