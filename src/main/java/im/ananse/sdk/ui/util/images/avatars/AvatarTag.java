/*
 * Picasso tag whose equality and hash come from the avatar id alone.
 */
package im.ananse.sdk.ui.util.images.avatars;

/**
 * Picasso request tag naming the avatar a request loads, so requests for one avatar can be told
 * apart from the others.
 */
public class AvatarTag {
    private final String id;

    public AvatarTag(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        // id must not be null, since equals and hashCode call it. Equal ids give equal hashes, as
        // maps of tags need.
        return o instanceof AvatarTag && id.equals(((AvatarTag) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
