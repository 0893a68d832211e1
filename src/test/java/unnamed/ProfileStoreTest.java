/*
 * Checks that five remembered logins with one repeated name leave three profiles in
 * first-remembered order, that the names and encrypted passwords survive a reload, and that
 * removing the first profile shifts the rest up.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velvitro.launcher.CacheBootstrap;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ProfileStoreTest {
    private static String[] reload() {
        // Blanking every slot ensures the names returned were read by loadProfiles.
        ProfileStore.firstStoredName = ProfileStore.secondStoredName = ProfileStore.thirdStoredName = "";
        ProfileStore.firstName = ProfileStore.secondName = ProfileStore.thirdName = "";
        ProfileStore.loadProfiles();
        return new String[] {ProfileStore.firstName, ProfileStore.secondName, ProfileStore.thirdName};
    }

    @Test void threeProfilesAreRememberedReloadedAndRemoved() throws Exception {
        Path data = Files.createDirectories(Path.of(CacheBootstrap.directory()));
        // A settings file left by an earlier run would change the expected names and count.
        Files.deleteIfExists(data.resolve("profile_settings.dat"));
        reload();
        LoginScreen.rememberProfile = true;
        for (String name : new String[] {"alice", "bob", "alice", "carol", "dave"}) {
            ProfileStore.rememberProfile(name, "pw-" + name);
        }
        assertEquals(3, PreferenceStore.get("remember_profile"));
        String[] names = reload();
        assertEquals("alice bob carol", String.join(" ", names));
        assertEquals("pw-bob", NameEncoder.decrypt(ProfileStore.secondSecret));

        // Index 1 is alice's slot; the emptied third name gives the join its trailing space.
        ProfileStore.removeProfile(1);
        assertEquals("bob carol ", String.join(" ", reload()));
        assertEquals("pw-carol", NameEncoder.decrypt(ProfileStore.secondSecret));
    }
}
