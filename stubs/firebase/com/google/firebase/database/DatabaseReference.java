// Stand-in for Firebase's DatabaseReference (see FirebaseDatabase.java).
package com.google.firebase.database;

import com.firebase.client.Firebase;

public class DatabaseReference {
    private final Firebase node;

    DatabaseReference(String path) {
        node = new Firebase(path);
    }

    /**
     * Returns no Task, unlike Firebase's removeValue.
     */
    public void removeValue() {
        node.removeValue();
    }
}
