// Stand-in for com.google.firebase.storage.FirebaseStorage: the project only takes the instance
// and never uses it; files go to presigned URLs of the chat server.
package com.google.firebase.storage;

public final class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }
}
