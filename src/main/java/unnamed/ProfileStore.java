/*
 * Keeps up to three remembered login profiles in static slots, each holding an encoded name, its
 * plain form and an encoded secret. rememberProfile encodes a new login into the first free slot,
 * records that slot number in PreferenceStore, and saveProfiles writes the six encoded strings to
 * profile_settings.dat in the cache directory. loadProfiles reads them back in the same order,
 * rebuilds the plain names and hands the recorded slot to applyProfile, which decodes it into
 * Client.instance. removeProfile shifts later slots up so filled slots stay contiguous, which
 * countStoredProfiles and the free-slot search depend on.
 */
package unnamed;

import com.solvonex.client.Client;
import com.velvitro.launcher.CacheBootstrap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class ProfileStore {

    /**
     * The stored name and secret fields hold NameEncoder output, while the plain name fields hold
     * the readable name and are not written by saveProfiles.
     */
    public static String firstStoredName;
    public static String firstName;
    public static String firstSecret;
    public static String secondStoredName;
    public static String secondName;
    public static String secondSecret;
    public static String thirdStoredName;
    public static String thirdName;
    public static String thirdSecret;

    static {
        // Starting every slot at the empty string lets the length checks below treat empty as a
        // free slot without any null checks.
        firstStoredName = "";
        firstName = "";
        firstSecret = "";
        secondStoredName = "";
        secondName = "";
        secondSecret = "";
        thirdStoredName = "";
        thirdName = "";
        thirdSecret = "";
    }

    // Only the encrypted names and the encrypted secrets are written; plain names are rebuilt on load.
    public static void saveProfiles() throws IOException {
        File settingsDir = new File(CacheBootstrap.directory());
        // If the cache directory is missing the method returns without creating it, so nothing is
        // saved.
        if (!settingsDir.exists())
            return;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(settingsDir, "profile_settings.dat")))) {
            // The write order must match the read order in loadProfiles, because the file holds
            // bare strings with no field tags.
            out.writeUTF(firstStoredName);
            out.writeUTF(firstSecret);
            out.writeUTF(secondStoredName);
            out.writeUTF(secondSecret);
            out.writeUTF(thirdStoredName);
            out.writeUTF(thirdSecret);
        }
    }

    public static void rememberProfile(String name, String secret) throws IOException, InvalidKeyException, UnrecoverableKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, KeyStoreException, CertificateException {
        // When remembering is off, nothing is encoded, stored or saved.
        if (!LoginScreen.rememberProfile)
            return;
        // The unencoded name is kept for the plain name field before name is overwritten with its
        // encoded form.
        String plainName = name;
        name = NameEncoder.encrypt(name);
        secret = NameEncoder.encrypt(secret);
        // Slots are tried in order, and isStoredProfile compares the encoded name
        // case-insensitively against the stored ones only when choosing the second or third slot.
        // With all three slots filled no slot changes, but the file is still rewritten.
        if (firstStoredName.length() == 0) {
            firstStoredName = name;
            firstName = plainName;
            firstSecret = secret;
            // The slot number saved under remember_profile is what loadProfiles later passes to
            // applyProfile.
            if (LoginScreen.rememberProfile)
                PreferenceStore.put("remember_profile", 1);
        } else if (secondStoredName.length() == 0 && !isStoredProfile(name)) {
            secondStoredName = name;
            secondName = plainName;
            secondSecret = secret;
            if (LoginScreen.rememberProfile)
                PreferenceStore.put("remember_profile", 2);
        } else if (thirdStoredName.length() == 0 && !isStoredProfile(name)) {
            thirdStoredName = name;
            thirdName = plainName;
            thirdSecret = secret;
            if (LoginScreen.rememberProfile)
                PreferenceStore.put("remember_profile", 3);
        }
        saveProfiles();
    }

    public static void loadProfiles() {
        try {
            File settingsFile = new File(CacheBootstrap.directory(), "profile_settings.dat");
            // A missing file leaves every slot as it was.
            if (!settingsFile.exists())
                return;
            // readUTF throws on a short file and the outer catch ignores it, so fields read before
            // the failure keep their new values.
            try (DataInputStream in = new DataInputStream(new FileInputStream(settingsFile))) {
                firstStoredName = in.readUTF();
                firstSecret = in.readUTF();
                secondStoredName = in.readUTF();
                secondSecret = in.readUTF();
                thirdStoredName = in.readUTF();
                thirdSecret = in.readUTF();
            }
            decryptStoredNames();
            // The cast expects PreferenceStore to hold an Integer under remember_profile; any
            // exception here is ignored like the rest of this block.
            applyProfile((Integer) PreferenceStore.get("remember_profile"));
        } catch (Exception e) {
        }
    }

    private static void decryptStoredNames() throws InvalidKeyException, UnrecoverableKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, KeyStoreException, CertificateException, FileNotFoundException, IOException {
        // Empty slots are skipped, so their plain names keep whatever value they already had.
        if (firstStoredName.length() != 0)
            firstName = NameEncoder.decrypt(firstStoredName);
        if (secondStoredName.length() != 0)
            secondName = NameEncoder.decrypt(secondStoredName);
        if (thirdStoredName.length() != 0)
            thirdName = NameEncoder.decrypt(thirdStoredName);
    }

    public static void applyProfile(int slot) {
        // A slot of zero or below, or above three, changes nothing, and neither does a slot whose
        // stored name is empty.
        if (slot > 0) {
            try {
                if (slot == 1 && firstStoredName.length() != 0) {
                    // Both values are decoded from the stored fields on each call rather than
                    // taken from the plain name field.
                    Client.instance.username = NameEncoder.decrypt(firstStoredName);
                    Client.instance.password = NameEncoder.decrypt(firstSecret);
                }
                if (slot == 2 && secondStoredName.length() != 0) {
                    Client.instance.username = NameEncoder.decrypt(secondStoredName);
                    Client.instance.password = NameEncoder.decrypt(secondSecret);
                }
                if (slot == 3 && thirdStoredName.length() != 0) {
                    Client.instance.username = NameEncoder.decrypt(thirdStoredName);
                    Client.instance.password = NameEncoder.decrypt(thirdSecret);
                }
            } catch (Exception e) {
                // The failure is only printed, and the username may already be set if decoding the
                // password is what failed.
                e.printStackTrace();
            }
        }
    }

    public static boolean isStoredProfile(String s) {
        // Case is ignored, so encoded strings differing only in letter case count as the same
        // profile.
        if (s.equalsIgnoreCase(firstStoredName) || s.equalsIgnoreCase(secondStoredName) || s.equalsIgnoreCase(thirdStoredName))
            return true;
        return false;
    }

    public static int countStoredProfiles() {
        // Counting non-empty stored names gives the slot total only while filled slots are
        // contiguous, which removeProfile keeps.
        int count = 0;
        if (firstStoredName.length() > 0)
            count++;
        if (secondStoredName.length() > 0)
            count++;
        if (thirdStoredName.length() > 0)
            count++;
        return count;
    }

    // Removes a slot and shifts the later profiles up so the stored slots stay contiguous.
    public static void removeProfile(int slot) {
        if (slot == 1) {
            // The count is taken before anything is cleared. For example, with three profiles,
            // removing slot 1 moves slot 2 into slot 1, slot 3 into slot 2, and empties slot 3.
            if (countStoredProfiles() == 2) {
                firstStoredName = secondStoredName;
                firstName = secondName;
                firstSecret = secondSecret;
                secondName = "";
                secondStoredName = "";
                secondSecret = "";
            } else if (countStoredProfiles() == 3) {
                firstStoredName = secondStoredName;
                firstName = secondName;
                firstSecret = secondSecret;
                secondStoredName = thirdStoredName;
                secondName = thirdName;
                secondSecret = thirdSecret;
                thirdName = "";
                thirdStoredName = "";
                thirdSecret = "";
            } else {
                // With one profile, or none, slot 1 is simply emptied.
                firstName = "";
                firstStoredName = "";
                firstSecret = "";
            }
        }
        if (slot == 2) {
            if (countStoredProfiles() == 3) {
                secondStoredName = thirdStoredName;
                secondName = thirdName;
                secondSecret = thirdSecret;
                thirdName = "";
                thirdStoredName = "";
                thirdSecret = "";
            } else {
                // With fewer than three profiles, slot 2 is the last filled one and is cleared in
                // place.
                secondName = "";
                secondStoredName = "";
                secondSecret = "";
            }
        }
        if (slot == 3) {
            // The third slot is always last, so it is cleared without shifting anything.
            thirdName = "";
            thirdStoredName = "";
            thirdSecret = "";
        }
        try {
            // The removal is written to disk at once; a write failure is only printed and the
            // in-memory slots still reflect the removal.
            saveProfiles();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
