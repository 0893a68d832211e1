/*
 * JNA structure of four C strings describing a user, laid out in fieldOrder's order and encoded
 * with the given charset, UTF-8 by default; equals and hashCode compare the four strings by value.
 */
package unnamed;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class UserRecord extends Structure {
    public String userId;
    public String username;
    public String discriminator;
    public String avatar;
    /**
     * JNA matches these names to the public fields, so each must equal a field name exactly, and
     * the list order sets the native layout.
     */
    private static final List fieldOrder = Collections.unmodifiableList(Arrays.asList("userId", "username", "discriminator", "avatar"));

    public UserRecord(String encoding) {
        super();
        this.setStringEncoding(encoding);
    }

    public UserRecord() {
        this("UTF-8");
    }

    @Override
    public List getFieldOrder() {
        return fieldOrder;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof UserRecord && Objects.equals(this.userId, ((UserRecord)other).userId) && Objects.equals(this.username, ((UserRecord)other).username) && Objects.equals(this.discriminator, ((UserRecord)other).discriminator) && Objects.equals(this.avatar, ((UserRecord)other).avatar)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.userId, this.username, this.discriminator, this.avatar);
    }
}
