// Stand-in for Realm Java 3.x's io.realm.exceptions.RealmMigrationNeededException.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String path, String message) {
        // Realm keeps the path apart, behind getPath().
        super(path + ": " + message);
    }
}
