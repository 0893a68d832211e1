// Stand-in for the game engine's list of community links shown in the Links menu.
package unnamed;

import com.solvonex.client.ServerAddresses;

public enum SocialLink {
    DISCORD("Discord", "discord.png"),
    FACEBOOK("Facebook", "facebook.png"),
    YOUTUBE("YouTube", "youtube.png"),
    WEBSITE("Website", "website.png");

    public final String label;
    public final String iconFile;
    public final String url = ServerAddresses.websiteUrl;

    SocialLink(String label, String iconFile) {
        this.label = label;
        this.iconFile = iconFile;
    }
}
