/*
 * Keeps the id, name, image and amount passed to its constructor. Image has no getter, so only id,
 * name and amount are read through this class.
 */
package com.fenretro.connect.modal;

/**
 * One person in a story's viewers sheet.
 */
public class Users {
    String id;
    String name;
    String image;
    String amount;

    public Users(String id, String name, String image, String amount) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }
}
