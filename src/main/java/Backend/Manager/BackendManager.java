/*
 * Creates and holds the backend services the program shares (the IRC bot, the title parser and the
 * Herro manager) and tracks first launch in user preferences.
 */
package Backend.Manager;

import Backend.Download.DCC.IRCBot;
import Backend.Manager.Components.HerroManager;
import Backend.Manager.Components.InfoParser;
import Backend.Manager.Components.Scrobbler;

import java.util.prefs.Preferences;

public class BackendManager {

    public HerroManager herroManager = new HerroManager();
    public IRCBot myBot;
    public InfoParser infoParser = new InfoParser();
    public Scrobbler scrobbler;
    private Preferences settings;

    public BackendManager() {
        try {
            // The bot's DCCManager starts once the bot connects and waits for download requests.
            myBot = new IRCBot(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call for a user returns true and stores false under IS_FIRST_TIME, so every later
     * call returns false, even within the same run.
     */
    public boolean isFirstTimeRunning() {
        settings = Preferences.userRoot();

        if(settings.getBoolean("IS_FIRST_TIME", true)) {
            System.out.println("First time running!");
            settings.putBoolean("IS_FIRST_TIME", false);
            return true;
        } else {
            System.out.println("Not first time running!");
            return false;
        }
    }
    public void initiateScrobbler() {

    }
}
